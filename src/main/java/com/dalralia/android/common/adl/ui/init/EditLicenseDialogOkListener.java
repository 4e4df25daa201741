/*
 * Click handler that passes the dialog it was built with and the clicked view to the license
 * activity's submitLicenseCode.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Dialog;
import android.view.View;

class EditLicenseDialogOkListener implements View.OnClickListener {

	final EditLicenseActivity activity;
	private final Dialog dialog;
	
	EditLicenseDialogOkListener(EditLicenseActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	public void onClick(View v) {
		activity.submitLicenseCode(dialog, v);
	}
}
