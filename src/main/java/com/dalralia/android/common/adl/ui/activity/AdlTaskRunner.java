package com.dalralia.android.common.adl.ui.activity;

import android.os.AsyncTask;
import android.util.Log;

/**
 * A minimal AsyncTask that is used to run AdlTasks in a
 * background thread, recording their error and finished state.
 */
class AdlTaskRunner extends AsyncTask<AdlTask, Void, Void> {
    @Override
    protected Void doInBackground(AdlTask... params) {
        // The runner handles only the first task passed to execute.
        AdlTask task = params[0];
        Log.i(AdlTask.TAG, "Task started: " + task.getClass().getName());
        try {
            task.runInBackground();
            Log.i(AdlTask.TAG, "Task finished: " + task.getClass().getName());
        } catch (Exception e) {
            Log.w(AdlTask.TAG, "Task failed: " + task.getClass().getName(), e);
            task.error = e;
        } finally {
            // Set in finally so that isFinished becomes true on both the success and failure
            // paths.
            task.finished = true;
        }
        return null;
    }

}
