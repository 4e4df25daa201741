/*
 * Logs each screen or tab view at info level under a "/screen/" or "/tab/" path, so
 * trackTab("news") logs "screen view: /tab/news".
 */
package com.dalralia.android.common.adl.ui;

import android.util.Log;

/**
 * Page-view tracker for the screens and tabs that the app opens. Stand-in for an analytics
 * service: the app has none to report to, so each view is logged.
 */
public class ScreenTracker {
	private static final String TAG = ScreenTracker.class.getName();

	public void trackScreen(String name) {
		Log.i(TAG, "screen view: /screen/" + name);
	}

	public void trackTab(String name) {
		Log.i(TAG, "screen view: /tab/" + name);
	}
}
