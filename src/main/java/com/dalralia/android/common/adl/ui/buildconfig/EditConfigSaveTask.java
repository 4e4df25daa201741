/*
 * Background task that stores one spec value as user data through the app singleton and reports
 * the outcome to EditConfigActivity. On success the activity's onSaveSuccess runs; on failure a
 * long toast shows the error text.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.HashMap;
import java.util.Map;

class EditConfigSaveTask extends AdlTask {
	private String specKey;
	private String specValue;

	public EditConfigSaveTask(String specKey, String specValue) {
		this.specKey = specKey;
		this.specValue = specValue;
	}

	@Override
	public void runInBackground() {
		Map data = new HashMap();
		// The key is prefixed, so "color" is stored as "Spec-color". A null specKey becomes
		// "Spec-null" through string concatenation.
		data.put("Spec-" + specKey, specValue);
		AdlApp.getInstance().setUserData(data, false);
	}

	@Override
	public void deliverResult(Activity activity) {
		EditConfigActivity editConfigActivity = (EditConfigActivity)activity;
		if (getError() == null) {
			editConfigActivity.onSaveSuccess();
		} else {
			Toast.makeText(activity, "Error during save: " + ErrorMessages.getMessage(getError()), Toast.LENGTH_LONG).show();
		}
	}
}
