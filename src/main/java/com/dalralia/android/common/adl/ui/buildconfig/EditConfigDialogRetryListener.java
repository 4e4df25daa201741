/*
 * Dialog button handler that cancels the current dialog and then asks the activity to show its
 * managed dialog with id 1.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

class EditConfigDialogRetryListener implements DialogInterface.OnClickListener {
	final EditConfigActivity activity;

	EditConfigDialogRetryListener(EditConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.showDialog(1);
	}
}
