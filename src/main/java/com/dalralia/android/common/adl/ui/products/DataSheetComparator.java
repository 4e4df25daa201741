/*
 * Orders DataSheet objects by title, case-sensitively, behind the raw Comparator interface that
 * Arrays.sort takes.
 */
package com.dalralia.android.common.adl.ui.products;

import java.util.Comparator;

class DataSheetComparator implements Comparator {
	
	final DataSheetsActivity activity;

	DataSheetComparator(DataSheetsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public int compare(Object arg0, Object arg1) {
		// A ClassCastException is thrown if anything other than a DataSheet is compared.
		return compareSheets((DataSheet) arg0, (DataSheet) arg1);
	}

	public int compareSheets(DataSheet lhs, DataSheet rhs) {
		return lhs.compareByTitle(rhs);
	}

}
