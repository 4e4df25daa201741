/*
 * Click handler that calls onRetry on the license activity it was built with.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class EditLicensePrimaryClickListener implements View.OnClickListener {

	final EditLicenseActivity activity;
	
	EditLicensePrimaryClickListener(EditLicenseActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.onRetry();
	}
}
