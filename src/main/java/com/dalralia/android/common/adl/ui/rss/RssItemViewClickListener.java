/*
 * On click, opens the activity's feedItem through its itemActions, reading both fields when
 * clicked so later changes to them apply.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.view.View;

class RssItemViewClickListener implements View.OnClickListener {
	final ViewRssFeedItemActivity activity;
	
	RssItemViewClickListener(ViewRssFeedItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View button) {
		activity.itemActions.openItem(activity.feedItem);
	}
}
