/*
 * Click handler that calls closeActivity on the license activity it was built with.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class EditLicenseQuaternaryClickListener implements View.OnClickListener {

	final EditLicenseActivity activity;
	
	EditLicenseQuaternaryClickListener(EditLicenseActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.closeActivity();
	}
}
