/*
 * Posted to the UI thread by ActivityDelegate.showError; it shows managed dialog 6301 and logs the
 * message instead of throwing if showDialog fails.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.util.Log;

class ErrorDialogRunnable implements Runnable {
	final ActivityDelegate delegate;
	ErrorDialogRunnable(ActivityDelegate delegate) {
		this.delegate = delegate;
	}
	@Override
	public void run() {
		try {
			// 6301 is the error dialog id
			delegate.activity.showDialog(6301);
		} catch (Exception e) {
			Log.w("Error opening dialog to display non fatal error: "+delegate.errorMessage, e);
		}
	}
}
