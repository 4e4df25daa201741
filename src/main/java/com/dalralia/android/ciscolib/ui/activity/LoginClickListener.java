/*
 * Forwards each click of the login button to the activity's login method, holding that activity
 * for the listener's whole life.
 */
package com.dalralia.android.ciscolib.ui.activity;

import android.view.View;

/**
 * The login button starts the CCO sign-in.
 */
class LoginClickListener implements View.OnClickListener {

	final CiscoCCOAuthActivity activity;

	LoginClickListener(CiscoCCOAuthActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.login();
	}
}
