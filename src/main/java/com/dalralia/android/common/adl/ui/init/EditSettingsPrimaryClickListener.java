package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class EditSettingsPrimaryClickListener implements View.OnClickListener {
	final EditSettingsActivity activity;
	EditSettingsPrimaryClickListener(EditSettingsActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.saveSettings();
	}
}
