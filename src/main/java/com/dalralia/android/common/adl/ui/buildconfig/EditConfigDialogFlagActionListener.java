/*
 * Flag variant of the save handler. It passes the dialog and the clicked view to onSaveClicked
 * with the flag argument set to true.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

class EditConfigDialogFlagActionListener implements View.OnClickListener {
	final EditConfigActivity activity;
	private final Dialog dialog;

	EditConfigDialogFlagActionListener(EditConfigActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		activity.onSaveClicked(dialog, view, true);
	}
}
