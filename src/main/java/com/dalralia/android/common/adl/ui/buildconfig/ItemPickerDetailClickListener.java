/*
 * Click handler that takes the item at the gallery's selected position from the activity's adapter
 * and passes it to returnItem.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

import com.dalralia.android.common.config.Item;

class ItemPickerDetailClickListener implements View.OnClickListener {
	final ItemPickerActivity activity;

	ItemPickerDetailClickListener(ItemPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Item selectedItem = (Item) activity.adapter.getItem(activity.gallery.getSelectedItemPosition());
		activity.returnItem(selectedItem);
	}
}
