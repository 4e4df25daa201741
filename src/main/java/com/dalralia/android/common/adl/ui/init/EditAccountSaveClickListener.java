/*
 * Any click calls saveAccount on the stored EditAccountActivity, which saves the account and moves
 * to the next screen.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * The main button saves the account the user entered.
 */
class EditAccountSaveClickListener implements View.OnClickListener {

	final EditAccountActivity activity;
	
	EditAccountSaveClickListener(EditAccountActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.saveAccount();
	}
}
