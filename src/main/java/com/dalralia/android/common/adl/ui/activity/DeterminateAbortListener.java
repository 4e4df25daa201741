/*
 * Abort button of the horizontal progress bar: it only sets the canceled flag, and
 * ErrorPollRunnable aborts the task on its next poll.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

class DeterminateAbortListener implements DialogInterface.OnClickListener {
	final ProgressHandler progressHandler;
	DeterminateAbortListener(ProgressHandler progressHandler) {
		this.progressHandler = progressHandler;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		progressHandler.canceled = true;
	}
}
