/*
 * Click handler for a dialog button that cancels the dialog it was built with; the stored activity
 * is never used here.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Dialog;
import android.view.View;

class EditLicenseDialogCancelListener implements View.OnClickListener {

	final EditLicenseActivity activity;
	private final Dialog dialog;
	
	EditLicenseDialogCancelListener(EditLicenseActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	public void onClick(View v) {
		dialog.cancel();
	}
}
