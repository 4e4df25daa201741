/*
 * Renders each DataSheet in the list as its title alone, using the platform's single-line list
 * item layout.
 */
package com.dalralia.android.common.adl.ui.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class DataSheetAdapter extends ArrayAdapter {
	
	final DataSheetsActivity activity;

	DataSheetAdapter(DataSheetsActivity activity, Context context, int layout, DataSheet[] items) {
		super(context, layout, items);
		this.activity = activity;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Android hands back a previously used row for reuse, so a new row is inflated only when
		// none is offered.
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		// The items are DataSheet objects, as DataSheetsActivity builds them, so this cast holds.
		DataSheet value = (DataSheet) getItem(position);
		TextView productName = (TextView) view.findViewById(android.R.id.text1);
		productName.setText(value.getTitle());
		
		return view;
	}
}
