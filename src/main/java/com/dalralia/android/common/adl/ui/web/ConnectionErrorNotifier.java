/*
 * Runnable that ProgressWatchdog posts to the UI thread; it reports a fixed connection-failure
 * message through the watchdog's controller.
 */
package com.dalralia.android.common.adl.ui.web;

class ConnectionErrorNotifier implements Runnable {
	final ProgressWatchdog watchdog;
	
	ConnectionErrorNotifier(ProgressWatchdog watchdog) {
		this.watchdog = watchdog;
	}

	@Override
	public void run() {
		watchdog.activity.notifyHostError("Unable to connect to server.");
	}
}
