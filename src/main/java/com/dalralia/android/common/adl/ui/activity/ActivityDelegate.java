/*
 * Sits between an Android activity and app-wide services, and the activity forwards its lifecycle
 * callbacks here. The constructor sets up the window, content view, image loader and progress
 * dialog. A task started through startTask is kept in a TaskState, which survives configuration
 * changes through onRetainNonConfigurationInstance. An ErrorPollRunnable reposting on the main
 * Handler drives the progress dialog until that task finishes. Errors appear in the activity's
 * managed dialog 6301, which onCreateDialog builds and onPrepareDialog fills with the stored
 * message.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.ui.image.ImageLoader;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpRequests;

/**
 * Middle-ware which intercepts common activity callbacks and provides
 * centralized handling of application-wide features like progressbars
 * and task execution.
 * 
 */
public class ActivityDelegate {

	static final String TAG = ActivityDelegate.class.toString();
	
	/**
	 * Bound to the looper of the thread running the constructor; ErrorPollRunnable reposts itself
	 * through it.
	 */
	final Handler handler;
	Activity activity;
	private ImageLoader imageLoader;
	ProgressHandler progressHandler;
	private String currentAppletName;
	/**
	 * Text for the error dialog; it is saved and restored with instance state, so a recreated
	 * activity can refill the dialog.
	 */
	String errorMessage;
	
	/**
	 * Created lazily by scheduleErrorPoll and then reused, so cancelErrorPoll can remove the same
	 * instance from the handler.
	 */
	Runnable pollRunnable;
	
	/**
	 * Holds the running task and its value; this object is handed back by
	 * getLastNonConfigurationInstance, so a task outlives a rotation.
	 */
	TaskState taskState;

	public ActivityDelegate(Activity activity, boolean showProgress, int contentView, Bundle savedInstanceState) {
		handler = new Handler();

		this.activity = activity;
		
		HttpRequests.init(this.activity);
		
		// ensure AppData has been instantiated
		AdlApp.getInstance().reportUserInfo();

		// Must run before setContentView, because Android rejects requestWindowFeature once
		// content has been set.
		configureWindow(showProgress);

		// configure views
		activity.setContentView(contentView);

		// configure the image loader
		imageLoader = new ImageLoader(activity);
		final Intent intent = activity.getIntent();
		final boolean isTab = intent.getBooleanExtra("isTab", false);

		// inform the app that it has entered this screen
		final int flags = AdlApp.getInstance().getFlags();
		// Uses the same flags and isTab tests as configureWindow. Tabs (intent extra isTab true)
		// get neither the custom title nor onActivityEntered.
		if (flags != 0) {
			if (!isTab) { // tabs are not configured
				activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, flags);
				AdlApp.getInstance().onActivityEntered(activity);
			}
		}
		
		// start the progress handler
        this.progressHandler = new ProgressHandler(this.activity, savedInstanceState);
        
		// activity state
		if (savedInstanceState != null) {
			// Restored state takes precedence over the app's current applet, so a recreated
			// activity keeps the applet it last showed.
			currentAppletName = savedInstanceState.getString("currentAppletName");
			errorMessage = savedInstanceState.getString("errorMessage");
		} else {
			// Fresh start: remember the app's current applet, if any; when there is none,
			// currentAppletName stays null.
			if (AdlApp.getInstance().getAppDataUnchecked().getCurrentApplet() != null) {
				currentAppletName = AdlApp.getInstance().getAppDataUnchecked().getCurrentApplet().getName();
			}
		}
		
		// Null on first creation; after a configuration change it is the TaskState returned by
		// onRetainNonConfigurationInstance.
		taskState = (TaskState)activity.getLastNonConfigurationInstance();
		if (taskState == null) {
			taskState = new TaskState();
		}
	}

	public void onResume() {
		imageLoader.startWorkers();

		AdlApp.getInstance().getNotifier().startListening();
		
		// check whether the root applet has changed
		if (AdlApp.getInstance().getAppDataUnchecked().hasAppletChanged()) {
			// When the root applet changed while this screen was away, reload the applet this
			// screen was showing; a screen with no recorded applet reloads nothing.
			if (currentAppletName != null) {
				AdlApp.getInstance().loadApplet(currentAppletName);
			}
		}
		AdlApp.getInstance().updateTitle(activity);

		// A task still running after a pause or rotation gets its dialog back, and polling
		// restarts because onPause removed the poll.
		if (taskState.task != null) {
			progressHandler.show();
			scheduleErrorPoll();
		}
	}

	/**
	 * Stops polling and drops the dialog but leaves the task running, so onResume can pick it up
	 * again.
	 */
	public void onPause() {
		imageLoader.stopWorkers();
		cancelErrorPoll();
		progressHandler.dismiss();
		AdlApp.getInstance().getNotifier().stopListening();
	}

	public void onStart() {
		imageLoader.resume();
	}

	public void onRestart() {
	}
	
	public void onStop() {
		imageLoader.pause();
	}
	
	public void onNewIntent(final Intent intent) {
		activity.setIntent(intent);
		
		imageLoader.resume();
	}

	public void onDestroy() {
		imageLoader.destroy();
		// On a configuration change the task is kept for the next instance; only a finishing
		// activity aborts it.
		if (activity.isFinishing()) {
			cancelTask();
		}
	}
	
	public void onTitleChanged(CharSequence title) {
		AdlApp.getInstance().updateTitle(activity);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * With showProgress true a title bar is kept, custom when flags are nonzero and the intent is
	 * not a tab; with false the title is hidden and the window goes fullscreen.
	 */
	private void configureWindow(boolean showProgress) {
		if (showProgress) {
			boolean isTab = activity.getIntent().getBooleanExtra("isTab", false);
			if (AdlApp.getInstance().getFlags() != 0) {
				if (!isTab) { // only configure the title when not a tab
					activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
				}
			}
		} else {
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	/**
	 * Mirrors the constructor, which reads currentAppletName and errorMessage and passes the
	 * bundle to ProgressHandler.
	 */
	public void onSaveInstanceState(Bundle outState) {
		progressHandler.saveState(outState);
		
		outState.putString("errorMessage", errorMessage);
		if (currentAppletName != null) {
			outState.putCharSequence("currentAppletName", currentAppletName);
		}
    }

	public Object onRetainNonConfigurationInstance() {
		return taskState;
	}

	public void startTask(AdlTask task, String message) {
		startTask(task, message, false);
	}
	
	/**
	 * Only one task runs at a time. A task of a different class throws, and a task of the same
	 * class as the running one is dropped without executing. Initial progress and maximum come
	 * from getValue and getCompletedValue, and a value of -1 shows a spinner.
	 */
	public void startTask(AdlTask task, String message, boolean cancelable) {
		// check if a task is already running
        if (taskState.task != null) {
			if (taskState.task.getClass() != task.getClass()) {
				throw new IllegalStateException("There is already a task ("+taskState.task.getClass().getName()+") running.");
			}
        } else {
    		taskState.task = task;
			progressHandler.start(message, task.getValue(), task.getCompletedValue(), cancelable);
    		// Polling starts right after execute2 and stops reposting once ErrorPollRunnable sees
    		// the task finished.
    		task.execute2();
    		scheduleErrorPoll();
		}
	}
	
	public boolean isTaskRunning() {
		return taskState.task != null;
	}

	/** Download screens skip the cache check and the confirm prompt when the ADL value autodownload is "1". */
	public boolean isAutoDownload() {
		return "1".equals(AdlApp.getInstance().getAccount().getValue("autodownload"));
	}
	
	/**
	 * Only asks the task to abort; taskState.task is cleared by ErrorPollRunnable, and only once
	 * the task reports finished.
	 */
	public void cancelTask() {
		final AdlTask task = taskState.task;
		if (task != null) {
			task.abort();
		}
	}
	
	// access to task values
	
	public Object getTaskValue() {
		return taskState.value;
	}
	
	/**
	 * Stored in TaskState, so the value survives a configuration change together with the task.
	 */
	public void setTaskValue(Object value) {
		taskState.value = value;
	}

	// activity

	public void setApplet(final Applet applet) {
		// Recorded before loading, so onResume can reload this applet if the root applet changes.
		currentAppletName = applet.getName();
		AdlApp.getInstance().loadApplet(applet.getName());
	}
	
	// errors
	
	public Dialog onCreateDialog(final int id) {
		Dialog dialog;
		// Only id 6301, the error dialog, is handled; any other id returns null.
		switch (id) {
		case 6301: dialog = createErrorDialog(); break; // error dialog
		default: dialog = null;
		}
		return dialog;
	}

	public void onPrepareDialog(final int id, final Dialog dialog) {
		switch (id) {
		case 6301: updateErrorDialog(dialog); break; // error dialog
		default: // nothing to do
		}
	}
	
	public void showError(final Throwable e) {
		showError(ErrorMessages.getMessage(e));
	}
	
	/**
	 * Callable from any thread: the message is stored first, and showing is posted to the UI
	 * thread, where onPrepareDialog copies it into the dialog.
	 */
	public void showError(final String error) {
		this.errorMessage = error;
		activity.runOnUiThread(new ErrorDialogRunnable(this));
	}

	private Dialog createErrorDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Error");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// Placeholder text; updateErrorDialog sets the real message each time the dialog is shown.
		builder.setMessage("");
		builder.setCancelable(true);
		builder.setPositiveButton("Ok", new DismissClickListener(this));
		return builder.create();
	}
	
	private void updateErrorDialog(final Dialog dialog) {
		AlertDialog alertDialog = (AlertDialog)dialog;
		alertDialog.setMessage(errorMessage);
	}

	// polling
	
	private void scheduleErrorPoll() {
		if (pollRunnable == null) {
			pollRunnable = new ErrorPollRunnable(this);
		}
		// Posted without delay so the first check runs as soon as the looper is free;
		// ErrorPollRunnable then repeats every 100 ms.
		handler.post(pollRunnable);
	}

	private void cancelErrorPoll() {
		if (pollRunnable != null) {
			handler.removeCallbacks(pollRunnable);
		}
	}

}
