/*
 * Re-posts itself every second through the controller's handler while the web view loads, tracking
 * the last progress value and when it changed. The caller must post the first run.
 */
package com.dalralia.android.common.adl.ui.web;

/**
 * Stops loading and reports a connection error when the page's load progress
 * has not changed within the timeout.
 */
class ProgressWatchdog implements Runnable {
	final WebViewController activity;
	private int lastProgress;
	private long lastChangeTime;
	private boolean cancelled;
	
	public ProgressWatchdog(WebViewController activity) {
		this.activity = activity;
		lastProgress = 0;
		lastChangeTime = System.currentTimeMillis();
	}
	
	@Override
	public void run() {
		// Finished, no view, or cancelled: return without rescheduling, which ends the loop.
		if (activity.webView == null || activity.webView.getProgress() >= 100 ||
			cancelled) {
			return;
		}
		
		if (lastProgress != activity.webView.getProgress()) {
			lastProgress = activity.webView.getProgress();
			lastChangeTime = System.currentTimeMillis();
		}

		// Stalled past timeoutMillis: stop loading and report on the UI thread instead of
		// rescheduling.
		if (System.currentTimeMillis() - lastChangeTime > activity.timeoutMillis) {
			activity.webView.stopLoading();
			activity.activity.runOnUiThread(new ConnectionErrorNotifier(this));
		} else {
			activity.handler.postDelayed(this, 1000);
		}
	}
	
	public void cancel() {
		cancelled = true;
	}
}
