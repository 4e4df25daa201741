/*
 * Moves the gallery selection to the tapped position. That selection is what the add, detail and
 * remove handlers read.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.AdapterView;

class ItemPickerItemClickListener implements AdapterView.OnItemClickListener {

	final ItemPickerActivity activity;

	ItemPickerItemClickListener(ItemPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parentView, View view, int position, long id) {
		activity.gallery.setSelection(position);
	}
}
