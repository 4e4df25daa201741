package com.dalralia.android.common.adl.ui.rss;

import android.view.View;

class RssItemSecondaryClickListener implements View.OnClickListener {
	final ViewRssFeedItemActivity activity;
	
	RssItemSecondaryClickListener(ViewRssFeedItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View button) {
		activity.itemActions.startDownload(activity.feedItem);
	}
}
