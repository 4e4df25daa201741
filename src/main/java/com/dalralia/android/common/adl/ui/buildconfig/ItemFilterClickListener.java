/*
 * Click handler that calls submit on the owning ItemFilterActivity and keeps no other state.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class ItemFilterClickListener implements View.OnClickListener {
	final ItemFilterActivity activity;

	ItemFilterClickListener(ItemFilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.submit();
	}
}
