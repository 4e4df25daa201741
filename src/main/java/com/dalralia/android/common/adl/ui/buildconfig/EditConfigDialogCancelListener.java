/*
 * Button handler that cancels the dialog it was constructed with, so any cancel listener on that
 * dialog runs before it is dismissed.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

class EditConfigDialogCancelListener implements View.OnClickListener {
	final EditConfigActivity activity;
	private final Dialog dialog;

	EditConfigDialogCancelListener(EditConfigActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.cancel();
	}
}
