/*
 * Any click calls openEditAccount on the stored EditCredentialsActivity, which swaps this screen
 * for the account editor.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * The fifth button goes back to the account edit screen from credentials.
 */
class EditCredentialsChangeAccountClickListener implements View.OnClickListener {

	final EditCredentialsActivity activity;
	
	EditCredentialsChangeAccountClickListener(EditCredentialsActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.openEditAccount();
	}
}
