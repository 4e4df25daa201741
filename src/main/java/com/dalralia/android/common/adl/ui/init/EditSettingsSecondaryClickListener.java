package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class EditSettingsSecondaryClickListener implements View.OnClickListener {
	final EditSettingsActivity activity;
	EditSettingsSecondaryClickListener(EditSettingsActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.openHomeForceInit();
	}
}
