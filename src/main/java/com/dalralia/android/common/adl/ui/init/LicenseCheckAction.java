/*
 * Background task that renews the license with the entered key, then reads the outcome from the
 * preferences. A "lic.status" of "success", in any case, marks the license valid, clears the shown
 * error and restarts init; any other status shows the stored "reason", or a default text, and a
 * task error shows its message.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

class LicenseCheckAction extends AdlTask {

	private String licenseKey;

	public LicenseCheckAction(String licenseKey) {
		this.licenseKey = licenseKey;
	}
	
	public void runInBackground() {
		AdlApp.getInstance().renewLicense(licenseKey);
	}

	public void deliverResult(Activity oactivity) {
		EditLicenseActivity activity = (EditLicenseActivity)oactivity;
	
		try {
			if ( this.getError() != null ){
				activity.showError(ErrorMessages.getMessage(getError()));
			}
			else {
				if( AdlApp.getInstance().getPrefs().getString("lic.status", "").equalsIgnoreCase("success") ){
					AdlApp.getInstance().setLicenseValid(true);
					activity.showError("");
					activity.restartInit();
				}
				else {
					activity.showError( AdlApp.getInstance().getPrefs().getString("reason", "Unknown licensing error") );
				}
			}
		}
		catch (Exception e) {
			// A failure while applying the result shows that exception's message instead.
			activity.showError(ErrorMessages.getMessage(e));
		}
	}
}
