/*
 * Any click calls openSignUp, which opens the account's authentication URL titled "Sign up". The
 * button is hidden when that URL is blank.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * The third button opens the sign-up flow of the credentials screen.
 */
class EditCredentialsSignUpClickListener implements View.OnClickListener {

	final EditCredentialsActivity activity;
	
	EditCredentialsSignUpClickListener(EditCredentialsActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.openSignUp();
	}
}
