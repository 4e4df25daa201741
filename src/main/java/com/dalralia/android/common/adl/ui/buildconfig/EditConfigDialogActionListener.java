/*
 * Save-button handler for a dialog of EditConfigActivity. It passes the dialog and the clicked
 * view to onSaveClicked with the flag argument set to false.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

class EditConfigDialogActionListener implements View.OnClickListener {
	final EditConfigActivity activity;
	private final Dialog dialog;

	EditConfigDialogActionListener(EditConfigActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		activity.onSaveClicked(dialog, view, false);
	}
}
