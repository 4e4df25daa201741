/*
 * Click handler that calls showLicenseDialog on the license activity it was built with.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class EditLicenseSecondaryClickListener implements View.OnClickListener {

	final EditLicenseActivity activity;
	
	EditLicenseSecondaryClickListener(EditLicenseActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.showLicenseDialog();
	}
}
