/*
 * On click, starts a download of the activity's feedItem through its itemActions; both fields are
 * read at click time, not at construction.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.view.View;

class RssItemDownloadClickListener implements View.OnClickListener {
	final ViewRssFeedItemActivity activity;
	
	RssItemDownloadClickListener(ViewRssFeedItemActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View button) {
		activity.itemActions.startDownload(activity.feedItem);
	}
}
