/*
 * Runs InitThread's updateUserStats and logs any exception under InitThread's tag, so the failure
 * never reaches the caller; finishInit calls run directly.
 */
package com.dalralia.android.common.adl.ui.init;

import android.util.Log;

class PostInitThread extends Thread {

	final InitThread initThread;
	
	PostInitThread(InitThread initThread) {
		this.initThread = initThread;
	}
	
	public void run() {
		try {
			initThread.updateUserStats();
		} catch (Exception e) {
			Log.e(InitThread.TAG, "INIT: Error during post-initialization", e);
		}
	}
}
