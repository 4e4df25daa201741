package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * The second button sends the credentials the user entered.
 */
class EditCredentialsSecondaryClickListener implements View.OnClickListener {

	final EditCredentialsActivity activity;
	
	EditCredentialsSecondaryClickListener(EditCredentialsActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.submitCredentials();
	}
}
