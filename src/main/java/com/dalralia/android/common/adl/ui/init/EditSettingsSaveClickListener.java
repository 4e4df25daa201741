/*
 * Forwards a save-button click to the activity's saveSettings, which writes the form values back.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class EditSettingsSaveClickListener implements View.OnClickListener {
	final EditSettingsActivity activity;
	EditSettingsSaveClickListener(EditSettingsActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.saveSettings();
	}
}
