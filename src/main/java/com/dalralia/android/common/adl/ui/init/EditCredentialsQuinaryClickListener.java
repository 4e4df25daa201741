package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * The fifth button goes back to the account edit screen from credentials.
 */
class EditCredentialsQuinaryClickListener implements View.OnClickListener {

	final EditCredentialsActivity activity;
	
	EditCredentialsQuinaryClickListener(EditCredentialsActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.openEditAccount();
	}
}
