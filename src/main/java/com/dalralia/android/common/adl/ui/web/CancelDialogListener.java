/*
 * Dialog button handler that dismisses its dialog by cancelling it, whichever button index was
 * pressed.
 */
package com.dalralia.android.common.adl.ui.web;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final WebActivity activity;
	
	CancelDialogListener(WebActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
