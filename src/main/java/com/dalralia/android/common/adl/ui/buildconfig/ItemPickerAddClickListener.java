/*
 * Click handler that takes the item at the gallery's selected position from the activity's adapter
 * and passes it to openWeblink.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

import com.dalralia.android.common.config.Item;

class ItemPickerAddClickListener implements View.OnClickListener {
	final ItemPickerActivity activity;

	ItemPickerAddClickListener(ItemPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Item selectedItem = (Item) activity.adapter.getItem(activity.gallery.getSelectedItemPosition());
		activity.openWeblink(selectedItem);
	}
}
