/*
 * Checked-change handler bound to one fixed tag list. When its button becomes checked, it
 * refilters the activity's adapter with those tags; unchecking does nothing.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.widget.CompoundButton;

import java.util.List;

class ItemPickerCheckedListener implements CompoundButton.OnCheckedChangeListener {

	final ItemPickerActivity activity;

	private final List items;

	ItemPickerCheckedListener(ItemPickerActivity activity, List items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			activity.adapter.updateItems(items);
		}
	}
}
