package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * The main button saves the account the user entered.
 */
class EditAccountPrimaryClickListener implements View.OnClickListener {

	final EditAccountActivity activity;
	
	EditAccountPrimaryClickListener(EditAccountActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.saveAccount();
	}
}
