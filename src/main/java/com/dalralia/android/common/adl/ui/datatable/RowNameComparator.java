/*
 * Orders JSON rows by the text in the name column, ignoring case, reading the column name through
 * the adapter's activity permissions on each comparison.
 */
package com.dalralia.android.common.adl.ui.datatable;

import java.util.Comparator;

import org.json.JSONObject;

class RowNameComparator implements Comparator {

	final DataTableAdapter adapter;

	RowNameComparator(DataTableAdapter adapter) {
		this.adapter = adapter;
	}

	public int compare(Object o1, Object o2) {
		return compareItems((JSONObject) o1, (JSONObject) o2);
	}

	public int compareItems(JSONObject o1, JSONObject o2) {
		// optString gives empty text for a missing column, so such rows compare as '' and sort
		// first.
		String n1 = o1.optString(adapter.activity.permissions.getRowNameColumn());
		String n2 = o2.optString(adapter.activity.permissions.getRowNameColumn());

		if (n1 == null) 
			return (n2 == null ? 0 : 1);
		if (n2 == null) 
			return -1;

		return n1.compareToIgnoreCase(n2);
	}

};
