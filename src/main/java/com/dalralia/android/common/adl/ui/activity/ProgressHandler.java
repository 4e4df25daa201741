/*
 * Owns one activity's task progress dialog: start records message, progress, maximum and
 * cancelability and shows it, update changes the values, and reset dismisses the dialog and clears
 * the state. A progress of -1 means indeterminate and shows a spinner; any other value shows a
 * horizontal bar. The values survive recreation through saveState and the constructor's bundle
 * read, and show rebuilds the dialog from them. The canceled flag is set by the abort listeners
 * and read by the poll loop.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

class ProgressHandler {
	private Activity activity;
	private volatile ProgressDialog dialog;
	private volatile String message;
	private volatile int progress;
	private volatile int max;
	private volatile boolean cancelable;
	/**
	 * Package-visible so the abort listeners can set it; start and reset clear it.
	 */
	volatile boolean canceled;
	
	public ProgressHandler(Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
		// initialize state
		dialog = null;
		// Progress -1 with a null message means no task: show does nothing until start supplies a
		// message.
		progress = -1;
		max = 0;
		cancelable = false;
		canceled = false;
		if (savedInstanceState != null) {
			message = savedInstanceState.getString("progressMessage");
			progress = savedInstanceState.getInt("progress");
			max = savedInstanceState.getInt("progressMax");
			cancelable = savedInstanceState.getBoolean("progressCancelable", false);
			canceled = savedInstanceState.getBoolean("progressCanceled", false);
		}
	}
	
	public synchronized void saveState(Bundle outState) {
		if (message != null) {
			outState.putString("progressMessage", message);
		}
		outState.putInt("progress", progress);
		outState.putInt("progressMax", max);
		outState.putBoolean("progressCancelable", cancelable);
		outState.putBoolean("progressCanceled", canceled);
	}
	
	public synchronized void start(String message, int progress, int max, boolean cancelable) {
		this.message = message;
		this.progress = progress;
		this.max = max;
		this.cancelable = cancelable;
		this.canceled = false;
		show();
	}
	
	public synchronized void reset() {
		dismiss();
		message = null;
		progress = -1;
		max = 0;
		cancelable = false;
		canceled = false;
	}
	
	public synchronized void show() {
		// Needs a message, so after reset nothing appears; a dialog already showing is not
		// duplicated.
		if (dialog == null && message != null) {
			if (progress == -1) {
				dialog = createSpinner();
			} else {
				dialog = createBar();
			}
			dialog.show();
		}
	}
	
	/**
	 * Any exception from dismiss is logged, and the reference is cleared anyway, so the next show
	 * builds a new dialog.
	 */
	public synchronized void dismiss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Log.w(ActivityDelegate.TAG, "Exception when trying to dismiss the progress dialog.", e);
			}
			dialog = null;
		}
	}
	
	public synchronized void update(int progress, int max) {
		int oldProgress = this.progress;
		
		this.progress = progress;
		this.max = max;
		if (dialog != null) {
			// Switching between -1 and a real value needs a different dialog style, so the dialog
			// is replaced. For example, update(30, 100) after a spinner shows a bar at 30 of 100,
			// and a bar that receives -1 becomes a spinner.
			if (oldProgress == -1 && progress != -1) {
				dialog.dismiss();
				dialog = createBar();
				dialog.show();
			} else if (oldProgress != -1 && progress == -1) {
				dialog.dismiss();
				dialog = createSpinner();
				dialog.show();
			} else if (this.progress != -1) {
				dialog.setProgress(this.progress);
				dialog.setMax(this.max);
			}
		}
	}
	
	public boolean isCanceled() {
		return canceled;
	}

	private ProgressDialog createSpinner() {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message != null ? message : "");
		dialog.setIndeterminate(true);
		// Back and outside touches cannot close it; the only way out for the user is the Abort
		// button, present only when cancelable was requested.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		if (cancelable) {
			dialog.setButton("Abort", new IndeterminateAbortListener(this));
		}
		return dialog;
	}

	private ProgressDialog createBar() {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(message != null ? message : "");
		dialog.setProgress(progress);
		dialog.setMax(max);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		if (cancelable) {
			dialog.setButton("Abort", new DeterminateAbortListener(this));
		}
		return dialog;
	}
	
}
