/*
 * Any click calls openPasswordReset on the stored EditCredentialsActivity, which composes a mail
 * to the account's "email" value.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * The fourth button opens password reset from the credentials screen.
 */
class EditCredentialsResetPasswordClickListener implements View.OnClickListener {

	final EditCredentialsActivity activity;
	
	EditCredentialsResetPasswordClickListener(EditCredentialsActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.openPasswordReset();
	}
}
