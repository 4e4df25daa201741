/*
 * On click, calls the update screen's openUpdateUrl, which opens the URL from the intent extra and
 * finishes the screen.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * The main button starts the app update through the activity.
 */
class UpdateAppOpenClickListener implements View.OnClickListener {

	final UpdateAppActivity activity;
	
	UpdateAppOpenClickListener(UpdateAppActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.openUpdateUrl();
	}
}
