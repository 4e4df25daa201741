/*
 * Runs the CCO sign-in screen. onCreate puts the ADL name in the title, restores the save-ID
 * checkbox and, on a fresh start only, prefills the saved user name. The login button calls login,
 * which stores the checkbox choice and shows an AuthTask built from ADL values under a "Signing
 * in..." notice. onAuthenticated, once called, starts init again and closes this screen.
 */
package com.dalralia.android.ciscolib.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.ciscolib.LayoutIds;
import com.dalralia.android.ciscolib.ViewIds;
import com.dalralia.android.ciscolib.auth.CiscoAuthClient;
import com.dalralia.android.common.adl.App;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.init.InitActivity;

/**
 * The "native" sign-in of ciscolib apps: signs in with a CCO ID and password through AuthTask,
 * then lets init go on from the user data step. The ADL values cco-appid, cco-auth-service and
 * cco-profile-service pass the client's appId and service URLs (blank keeps the client's own);
 * cco-employees-only=1 restricts sign-in to employees.
 */
public class CiscoCCOAuthActivity extends AdlActivity {
	static final String TAG = "CiscoCCOAuth";

	/**
	 * Looked up once in onCreate and kept for the life of the activity.
	 */
	TextView errorText;

	@Override
	protected int getLayoutId() {
		return LayoutIds.authenticate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(ViewIds.title)).setText(AdlApp.getInstance().getAccount().getName());
		errorText = (TextView) findViewById(ViewIds.error);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean saveCcoId = prefs.getBoolean("ciscoauth.saveCcoId", false);
		((CheckBox) findViewById(ViewIds.saveCcoId)).setChecked(saveCcoId);
		// Prefill happens only on a fresh start; after a restore, savedInstanceState is non-null
		// and the field keeps what the user had typed.
		if (saveCcoId && savedInstanceState == null) {
			((EditText) findViewById(ViewIds.ccoId)).setText(new CiscoAuthClient(this).getUserName());
		}
		findViewById(ViewIds.loginButton).setOnClickListener(new LoginClickListener(this));
	}

	/**
	 * Starts the sign-in with the entered CCO ID and password.
	 */
	void login() {
		// The ID is trimmed; the password is passed exactly as typed.
		String ccoId = ((EditText) findViewById(ViewIds.ccoId)).getText().toString().trim();
		String password = ((EditText) findViewById(ViewIds.password)).getText().toString();
		// The checkbox choice is stored before the sign-in starts, so it is kept even when the
		// sign-in fails; commit writes it synchronously.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean("ciscoauth.saveCcoId", ((CheckBox) findViewById(ViewIds.saveCcoId)).isChecked()).commit();
		App config = AdlApp.getInstance().getAppConfig();
		showNotice(new AuthTask(this, config.getValue("cco-appid"), config.getValue("cco-auth-service"),
				config.getValue("cco-profile-service"), ccoId, password,
				"1".equals(config.getValue("cco-employees-only"))), "Signing in...");
	}

	/**
	 * Signed in: init reloads the user data (op 2005) and goes on to the licence check.
	 */
	void onAuthenticated() {
		Intent intent = new Intent(this, InitActivity.class);
		intent.putExtra("op", 2005);
		intent.putExtra("flush", true);
		startActivity(intent);
		// finish removes the sign-in screen, so Back does not return to it.
		finish();
	}
}
