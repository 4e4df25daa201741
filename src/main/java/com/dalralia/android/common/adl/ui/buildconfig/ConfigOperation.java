package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.util.ErrorMessages;

/** Base class for all configurations operations than may be performed in the UI. */
abstract class ConfigOperation extends AdlTask {
	
	// Scope of the operation: 1 for local, 2 for published.
	protected int scope;
	
	// Configuration the operation works on.
    protected Spec config;
    

	/**
	 * Scope 1 is local and 2 is published. Only RemoveConfigOperation branches on it.
	 */
	public ConfigOperation(int scope, Spec config) {
		this.scope = scope;
		this.config = config;
	}

	public abstract void applyToView(ConfigActions view);
	
	// Updates the UI when the operation completes, or shows the error.
	@Override
	public void deliverResult(Activity activity) {
	    if ( getError() == null ) {
	        // findConfigView returns null for any activity other than the two handled below, and
	        // that null is passed on to applyToView.
	        applyToView(findConfigView(activity));
	    } else {
	        // Errors are logged and shown as a toast. applyToView is not called on failure.
	        Log.w(ConfigActions.TAG, ErrorMessages.getMessage(getError()), getError());
	        Toast.makeText(activity, "Error: " + ErrorMessages.getMessage(getError()), Toast.LENGTH_LONG).show();
	    }
	}

	// Get the controller of either ConfigListActivity or EditConfigActivity
	private ConfigActions findConfigView(Activity activity) {
	    if (activity instanceof ConfigListActivity) {
	        return ((ConfigListActivity) activity).getController();
	    } else if (activity instanceof EditConfigActivity) {
	        return ((EditConfigActivity) activity).getController();
	    }

	    return null;
	}
}
