/*
 * Any click calls submitCredentials, which saves the form values and restarts init at op 2005.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * The second button sends the credentials the user entered.
 */
class EditCredentialsSubmitClickListener implements View.OnClickListener {

	final EditCredentialsActivity activity;
	
	EditCredentialsSubmitClickListener(EditCredentialsActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.submitCredentials();
	}
}
