/*
 * Shows the stored "account" preference for editing. The save button calls saveAccount, which
 * trims the text, stores it, clears "appname" and replaces this screen with SetAccountAppActivity.
 */
package com.dalralia.android.common.adl.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;

/**
 * Asks for the account whose app the lookup service serves; saving it goes on to the choice of
 * the account's app.
 */
public class EditAccountActivity extends AdlActivity {
	private EditText accountView;

	@Override
	protected int getLayoutId() {
		return LayoutIds.edit_account;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountView = (EditText) findViewById(ViewIds.accountId);
		accountView.setText(AdlApp.getInstance().getPrefs().getString("account", ""));
		findViewById(ViewIds.saveButton).setOnClickListener(new EditAccountSaveClickListener(this));
	}

	void saveAccount() {
		String account = accountView.getText().toString().trim();
		AdlApp.getInstance().getPrefs().putString("account", account);
		// "appname" is cleared before the next screen starts, so that screen begins with no app
		// name stored.
		AdlApp.getInstance().getPrefs().putString("appname", null);
		startActivity(new Intent(this, SetAccountAppActivity.class));
		// finish() takes this screen off the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
}
