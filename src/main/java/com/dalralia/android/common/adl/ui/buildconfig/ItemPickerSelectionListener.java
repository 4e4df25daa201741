/*
 * Keeps the activity's weblink buttons in step with the gallery. Each selection passes the
 * selected adapter item to updateWeblinkButtons.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.config.Item;

class ItemPickerSelectionListener implements AdapterView.OnItemSelectedListener {

	final ItemPickerActivity activity;

	ItemPickerSelectionListener(ItemPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView parentView, View selectedItemView, int position, long id) {
		Item selectedItem = (Item) activity.adapter.getItem(position);
		activity.updateWeblinkButtons(selectedItem);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// When the selection is lost, null is passed, so updateWeblinkButtons must accept a null
		// item.
		activity.updateWeblinkButtons(null);
	}
}
