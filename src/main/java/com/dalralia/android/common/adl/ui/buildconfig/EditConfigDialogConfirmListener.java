/*
 * Positive-button handler for a dialog. It dismisses the dialog first and only then asks the
 * activity to save its config.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

class EditConfigDialogConfirmListener implements DialogInterface.OnClickListener {
	final EditConfigActivity activity;

	EditConfigDialogConfirmListener(EditConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.saveConfig();
	}
}
