/*
 * Dialog button handler that ignores which button was pressed and always asks the stored activity
 * to navigate to the next screen.
 */
package com.dalralia.android.common.adl.ui.web;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final WebActivity activity;
	
	ConfirmDialogListener(WebActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.navigateToNextScreen();
	}
}
