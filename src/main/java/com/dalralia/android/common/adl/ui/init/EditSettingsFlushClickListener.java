/*
 * Forwards a flush-button click to the activity, which opens home with the "forceInit" extra and
 * closes itself.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class EditSettingsFlushClickListener implements View.OnClickListener {
	final EditSettingsActivity activity;
	EditSettingsFlushClickListener(EditSettingsActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.openHomeForceInit();
	}
}
