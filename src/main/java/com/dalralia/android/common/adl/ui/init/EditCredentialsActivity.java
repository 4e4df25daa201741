/*
 * Sign-in screen built from the account's fields. onCreate copies each account field into a Form,
 * lays it out through a FormController and wires four buttons. Submit saves the values and
 * restarts init at op 2005. The other buttons open the authentication URL, write to the account's
 * "email" address, or return to EditAccountActivity. The form field is shared state, so
 * submitCredentials and openPasswordReset rely on onCreate having run.
 */
package com.dalralia.android.common.adl.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.App;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.field.FormController;

/**
 * Asks for the ADL's authentication inputs; submitting stores them in the prefs and init checks
 * them against the user data again.
 */
public class EditCredentialsActivity extends AdlActivity {
	private FormController form;

	@Override
	protected int getLayoutId() {
		return LayoutIds.edit_credentials;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = AdlApp.getInstance().getAccount();
		setTitle(app.getName());
		Form inputs = new Form("credentials", null, null, null);
		for (FormField field : app.getAccountFields()) {
			inputs.addInput(field);
		}
		form = new FormController(this, inputs);
		form.addPages((ViewGroup) findViewById(ViewIds.inputFields));
		form.loadValues("");
		((TextView) findViewById(ViewIds.inputTitle)).setText("Sign in to " + app.getName());
		TextView message = (TextView) findViewById(ViewIds.message);
		// An absent extra counts as false, so the message is hidden, and GONE keeps it from taking
		// space.
		boolean failed = getIntent().getBooleanExtra("authenticationFailed", false);
		message.setText(failed ? "The sign-in details are not valid. Please try again." : "");
		message.setVisibility(failed ? View.VISIBLE : View.GONE);
		findViewById(ViewIds.submitButton).setOnClickListener(new EditCredentialsSubmitClickListener(this));
		findViewById(ViewIds.signUpButton).setOnClickListener(new EditCredentialsSignUpClickListener(this));
		findViewById(ViewIds.resetPasswordButton).setOnClickListener(new EditCredentialsResetPasswordClickListener(this));
		findViewById(ViewIds.changeAccountButton).setOnClickListener(new EditCredentialsChangeAccountClickListener(this));
		// The sign-up and reset buttons are hidden when the value behind them is null, empty or
		// only whitespace, so they never act on a blank URL or address.
		findViewById(ViewIds.signUpButton).setVisibility(isBlank(app.getAuthenticationUrl()) ? View.GONE : View.VISIBLE);
		findViewById(ViewIds.resetPasswordButton).setVisibility(isBlank(app.getValue("email")) ? View.GONE : View.VISIBLE);
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Stores the inputs and reloads the user data, so init verifies them from op 2005.
	 */
	void submitCredentials() {
		form.saveValues();
		InitActivity.restart(this, 2005, true);
	}

	/**
	 * Opens the authentication URL of the ADL, where users sign up.
	 */
	void openSignUp() {
		AdlApp.getInstance().getViewController().openUrl(this, AdlApp.getInstance().getAccount().getAuthenticationUrl(), "Sign up");
	}

	/**
	 * Writes to the app's administrator (ADL value "email") for a new password.
	 */
	void openPasswordReset() {
		AdlApp app = AdlApp.getInstance();
		app.getViewController().sendEmail(this, "Password reset for " + app.getAccount().getName(),
				"Please reset the password of " + form.getModel().getValues().get("email") + ".",
				app.getAccount().getValue("email"));
	}

	void openEditAccount() {
		// finish() removes the credentials screen, so after the account change the flow goes on
		// from EditAccountActivity instead of returning here.
		startActivity(new Intent(this, EditAccountActivity.class));
		finish();
	}
}
