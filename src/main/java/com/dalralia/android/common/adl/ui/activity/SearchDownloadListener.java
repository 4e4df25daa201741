/*
 * Passes each download started in the search page's web view to DownloadIntents, titled with the
 * activity's current title and typed with the server's MIME type, together with the fixed flags
 * true and false.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.webkit.DownloadListener;

import com.dalralia.android.common.adl.ui.download.DownloadIntents;

/**
 * Hands files that the search page links to over to the download screens, with the type the
 * server gives.
 */
class SearchDownloadListener implements DownloadListener {
	final SearchWebActivity activity;
	SearchDownloadListener(SearchWebActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		DownloadIntents.startDownload(activity, url, activity.getTitle().toString(), true, mimetype, false);
	}
}
