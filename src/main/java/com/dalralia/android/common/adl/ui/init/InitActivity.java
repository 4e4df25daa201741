/*
 * Creates an InitTask in onCreate, whose constructor starts the InitThread at once, and posts
 * pollTask on a handler. finishInit reads the thread's outcome. It shows the error in a dialog
 * with OK and cancel listeners, or otherwise asks the thread to open the screen for the op it
 * stopped at. Other screens in the package re-enter the chain through restart, which replaces them
 * with this activity.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.util.ErrorMessages;

/**
 * The launcher: shows the splash screen while InitThread runs its steps from the extra "op"
 * (default 2001) with the extra "flush" (default false), then opens the screen the chain ends at.
 */
public class InitActivity extends AdlActivity {
	InitTask initTask;
	/**
	 * The handler is created with the activity on the main thread, so runnables posted to it run
	 * on that thread.
	 */
	final Handler handler = new Handler();
	final Runnable pollTask = new InitCheckRunnable(this);

	/**
	 * Opens InitActivity to run the chain from op and finishes the calling screen.
	 */
	static void restart(Activity activity, int op, boolean flush) {
		Intent intent = new Intent(activity, InitActivity.class);
		intent.putExtra("op", op);
		intent.putExtra("flush", flush);
		// Finishing the caller removes it from the back stack, so going back from the splash does
		// not return to it.
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	protected int getLayoutId() {
		return LayoutIds.splash;
	}

	@Override
	protected boolean isInitEnabled() {
		// Returns false because this activity runs the init chain itself through initTask.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The thread starts inside the InitTask constructor, before the first poll is posted.
		initTask = new InitTask(intent.getIntExtra("op", 2001), intent.getBooleanExtra("flush", false));
		handler.post(pollTask);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending pollTask so that none runs after this activity is destroyed.
		handler.removeCallbacks(pollTask);
		super.onDestroy();
	}

	void finishInit() {
		InitThread thread = initTask.thread;
		// An error takes priority. What happens next is up to the dialog's OK and cancel
		// listeners, and no screen is opened from here.
		if (thread.getError() != null) {
			new AlertDialog.Builder(this)
					.setTitle("Error")
					.setMessage(ErrorMessages.getMessage(thread.getError()))
					.setPositiveButton("OK", new InitActivityOkListener(this))
					.setOnCancelListener(new InitActivityCancelListener(this))
					.show();
		} else {
			// With no error, the thread opens the screen for the op it ended at, using this
			// activity as the context.
			thread.startUiOp(this, thread.getOp());
		}
	}
}
