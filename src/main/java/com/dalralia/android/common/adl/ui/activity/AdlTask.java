package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;
import android.util.Log;

import com.dalralia.android.common.adl.ui.datatable.DataTableException;
import com.dalralia.android.common.util.CommonException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * A background task that can propagate progress and other status
 * updates to the UI thread.  A task's runInBackground method is
 * executed in a background thread when its execute2 method is called.
 * Periodically during execution that method should check the task's
 * isAborted method to see if it should interrupt its work and return.
 * The methods isFinished, getError, and getValue should be used to
 * query the task's results from the UI thread, and getValue may return
 * interim status values that appeared prior to completion of the
 * background operation.
 */
public abstract class AdlTask {
    /**
     * Log tag shared with AdlTaskRunner, so a task's start, finish, failure and abort lines all
     * appear under one name.
     */
    static final String TAG = AdlTask.class.getName();

    /**
     * Volatile because abort is called from the UI thread while runInBackground polls it from the
     * worker thread.
     */
    private volatile boolean aborted;
    /**
     * Written only by AdlTaskRunner, in a finally block, so it becomes true after success and
     * after failure alike.
     */
    boolean finished;
    /**
     * Set by AdlTaskRunner to whatever runInBackground threw; stays null on success.
     */
    Exception error;

    private int completedValue;
    /**
     * -1 is the sentinel for "no value reported yet"; getValue returns it until setPendingValue is
     * called with something else.
     */
    private int pendingValue = -1;


    protected AdlTask() {}

    /**
     * Returns an application-specific status value reported by the
     * task.  This can be any integer value, but the convention is that
     * negative numbers are errors and non-negative numbers indicate
     * progress.  Use of this method is not required, and tasks that
     * don't report progress should not interfere with the value (it is
     * initially -1).
     */
    public int getValue() {
        // While pendingValue is still -1, the result is -1 even after the task finishes, so a task
        // must set a pending value before a completed value can ever be seen.
        if (pendingValue == -1) {
            return -1;
        } else if (! isFinished()) {
            return pendingValue;
        } else {
            return completedValue;
        }
    }

    /**
     * Sets an application-specific status value for the task.  This
     * value is "pending" because it represents the state of the task
     * at any given moment, which may represent a task in progress.
     */
    public void setPendingValue(int pendingValue) {
        this.pendingValue = pendingValue;
    }

    /**
     * Returns the application-specific status value for the task at
     * the time it finished.
     */
    public int getCompletedValue() {
        return completedValue;
    }

    /**
     * Sets an application-specific status value for the task.  This
     * value should represent the task's final state.
     */
    public void setCompletedValue(int completedValue) {
        this.completedValue = completedValue;
    }

    /**
     * Returns true once the task's background work has ended, whether
     * or not it succeeded.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * If the task throws an exception, it's caught by the background
     * thread and returned by this method.  If the task succeeds, this
     * method returns null.
     */
    public Exception getError() {
        return error;
    }

    /**
     * An application should call this method to attempt to interrupt
     * a running task, if it has reason to believe that its results
     * won't be needed.
     */
    public synchronized void abort() {
        // Repeated abort calls log only once.
        if (! aborted) {
            Log.i(TAG, "Task abort requested: " + getClass().getName());
            aborted = true;
        }
    }

    /**
     * This query method should be used only from within
     * runInBackground;  runInBackground should return promptly if
     * this method returns true.
     */
    public synchronized boolean isAborted() {
        return aborted;
    }

    /**
     * An application should call this method to execute the task.  Its
     * runInBackground method is then run in a background thread by an
     * AsyncTask.
     */
    public void execute2() {
        // A new AdlTaskRunner is created on every call, so calling execute2 twice runs
        // runInBackground twice on this same task object.
        new AdlTaskRunner().execute(this);
    }

    /**
     * The runInBackground method is executed by the task's helper
     * thread.  This should be used to execute any blocking code, but
     * shouldn't change the state of the UI.  It should periodically
     * check isAborted and return if it returns true.  Return values and
     * progress should be communicated by setting instance variables,
     * which the deliverResult method will then write to the UI.  If
     * this method throws an exception it will be remembered and
     * returned by getError.
     */
    public abstract void runInBackground()
            throws DataTableException, CommonException, IOException,
                    ParserConfigurationException, JSONException, SAXException;

    /**
     * The deliverResult method should be used to communicate the
     * results of the task to the given activity's UI elements.
     */
    public abstract void deliverResult(Activity activity);
}
