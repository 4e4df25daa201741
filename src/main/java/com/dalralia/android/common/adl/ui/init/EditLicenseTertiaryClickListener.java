/*
 * Click handler that calls requestLicense on the license activity it was built with.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class EditLicenseTertiaryClickListener implements View.OnClickListener {

	final EditLicenseActivity activity;
	
	EditLicenseTertiaryClickListener(EditLicenseActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.requestLicense();
	}
}
