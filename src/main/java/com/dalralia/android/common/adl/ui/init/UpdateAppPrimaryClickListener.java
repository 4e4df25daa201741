package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * The main button starts the app update through the activity.
 */
class UpdateAppPrimaryClickListener implements View.OnClickListener {

	final UpdateAppActivity activity;
	
	UpdateAppPrimaryClickListener(UpdateAppActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.openUpdateUrl();
	}
}
