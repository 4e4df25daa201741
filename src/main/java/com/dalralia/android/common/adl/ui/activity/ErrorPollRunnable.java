/*
 * Checks the delegate's task on the UI Handler. A finished task resets the progress dialog, is
 * cleared from TaskState and delivers its result, and no repost follows. An unfinished task is
 * aborted if cancel was pressed, or else the dialog is updated, and the check reposts itself after
 * 100 ms.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.util.Log;

import com.dalralia.android.common.util.ErrorMessages;

class ErrorPollRunnable implements Runnable {
	final ActivityDelegate delegate;
	ErrorPollRunnable(ActivityDelegate delegate) {
		this.delegate = delegate;
	}
	@Override
	public void run() {
		try {
			try {
				AdlTask task = delegate.taskState.task;
				if (task != null) {
					if (task.isFinished()) {
						delegate.progressHandler.reset();
						// Cleared before deliverResult, so code run by the result sees no running
						// task and can call startTask again.
						delegate.taskState.task = null;
						task.deliverResult(delegate.activity);
					} else {
						if (delegate.progressHandler.isCanceled()) {
							task.abort();
						} else {
							delegate.progressHandler.update(task.getValue(), task.getCompletedValue());
						}

						delegate.handler.postDelayed(delegate.pollRunnable, 100);
					}
				}
			} catch (Exception e) {
				// Any polling failure becomes an error dialog, and polling stops because the
				// repost is skipped; if showing the error also fails, it is only logged.
				delegate.showError(ErrorMessages.getMessage(e));
			}
		} catch (Exception e2) {
			Log.w(ActivityDelegate.TAG, "Error displaying non-fatal error dialog", e2);
		}
	}
}
