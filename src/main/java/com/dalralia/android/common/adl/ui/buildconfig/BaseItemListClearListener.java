/*
 * Click handler that calls applySearch with null on the owning BaseItemListPickerActivity; it
 * holds only that activity reference.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class BaseItemListClearListener implements View.OnClickListener {
	final BaseItemListPickerActivity activity;

	BaseItemListClearListener(BaseItemListPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.applySearch(null);
	}
}
