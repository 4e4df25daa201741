/*
 * When a row in the data-sheet list is tapped, opens that data sheet's URL with its title through
 * the app's view controller.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.ui.AdlApp;

class DataSheetClickListener implements AdapterView.OnItemClickListener {
	
	final DataSheetsActivity activity;

	DataSheetClickListener(DataSheetsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Items are fetched through the adapter rather than a stored list, so this works with
		// whatever array DataSheetsActivity set.
		Adapter adapter = (Adapter) ((AdapterView) parent).getAdapter();
		DataSheet dataSheet = (DataSheet) adapter.getItem(position);
		// The three flags are passed unchanged to openUrlWithOptions.
		AdlApp.getInstance().getViewController().openUrlWithOptions(
				activity, 
				dataSheet.getDataSheetUrl(),
				dataSheet.getTitle(),
				true, true, true);
		
	}

}
