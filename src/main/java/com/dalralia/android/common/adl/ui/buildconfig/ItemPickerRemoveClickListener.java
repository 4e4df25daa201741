/*
 * Click handler that takes the item at the gallery's selected position from the activity's adapter
 * and passes it to openWeblink2.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

import com.dalralia.android.common.config.Item;

class ItemPickerRemoveClickListener implements View.OnClickListener {
	final ItemPickerActivity activity;

	ItemPickerRemoveClickListener(ItemPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Item selectedItem = (Item) activity.adapter.getItem(activity.gallery.getSelectedItemPosition());
		activity.openWeblink2(selectedItem);
	}
}
