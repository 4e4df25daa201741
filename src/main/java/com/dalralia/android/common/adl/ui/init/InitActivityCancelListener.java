/*
 * Dialog cancel handler that finishes the init activity it holds, whichever dialog was cancelled.
 */
package com.dalralia.android.common.adl.ui.init;

import android.content.DialogInterface;

class InitActivityCancelListener implements DialogInterface.OnCancelListener {
	final InitActivity activity;
	InitActivityCancelListener(InitActivity activity) {
		this.activity = activity;
	}
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
