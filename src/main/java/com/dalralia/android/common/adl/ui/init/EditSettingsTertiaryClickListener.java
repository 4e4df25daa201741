package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class EditSettingsTertiaryClickListener implements View.OnClickListener {
	final EditSettingsActivity activity;
	EditSettingsTertiaryClickListener(EditSettingsActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.openHomeChangeAccount();
	}
}
