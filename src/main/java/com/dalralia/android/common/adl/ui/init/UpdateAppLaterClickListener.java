/*
 * Holds the update screen and, on click, calls its restartInit, which replaces the screen with
 * InitActivity.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * The second button goes back to running init again.
 */
class UpdateAppLaterClickListener implements View.OnClickListener {

	final UpdateAppActivity activity;
	
	UpdateAppLaterClickListener(UpdateAppActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.restartInit();
	}
}
