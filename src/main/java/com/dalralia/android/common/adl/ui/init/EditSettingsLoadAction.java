/*
 * Background task that uploads each device setting from the preferences as
 * "device-setting-<name>", with "" for a setting that has no stored value, using the false upload
 * flag. On the activity side it opens the home screen when the task ended without an error, and
 * otherwise shows the error text in the settings screen's message view.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;
import android.view.View;

import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EditSettingsLoadAction extends AdlTask {

	public EditSettingsLoadAction() {
	}
	
	public void runInBackground() {
		Map userValues = new HashMap();
		
		List<FormField> settings = AdlApp.getInstance().getAccount().getDeviceSettings();
		for (FormField f : settings) {
			String name = f.getName();
			String value = AdlApp.getInstance().getPrefs().getString(name, "");
			
			userValues.put("device-setting-" + name, value);
		}
		
		AdlApp.getInstance().getUserData().uploadProperties(AdlApp.getInstance(), userValues, false);
	}

	public void deliverResult(Activity oactivity) {
		
		EditSettingsActivity activity = (EditSettingsActivity)oactivity;
		
		// If openHome throws, the catch shows the message for the task's stored error in the same
		// view.
		try {
			if ( this.getError() == null ){
				activity.openHome();
			}
			else {
				activity.messageView.setText(ErrorMessages.getMessage(getError()));
				activity.messageView.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e) {
			activity.messageView.setText(ErrorMessages.getMessage(getError()));
			activity.messageView.setVisibility(View.VISIBLE);
		}
	}
}
