/*
 * Licence screen. onCreate shows the stored "reason" preference and wires four buttons through
 * separate listener classes. A check starts a LicenseCheckAction through showNotice, with null for
 * the stored key or with the typed code. restartInit reruns init from op 2008 and passes on the
 * intent's "flush" flag. The message view is shared by onCreate and every later showError call.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;

/**
 * Shown when the licence check of init fails, with the reason the licence service gave: retry,
 * enter a licence code, request a licence or quit.
 */
public class EditLicenseActivity extends AdlActivity {
	private TextView messageView;

	@Override
	protected int getLayoutId() {
		return LayoutIds.edit_license;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Licence");
		messageView = (TextView) findViewById(ViewIds.message);
		// The default text is shown only when no "reason" is stored; an empty stored reason hides
		// the view instead.
		showError(AdlApp.getInstance().getPrefs().getString("reason", "Unknown licensing error"));
		findViewById(ViewIds.noLicenseButton).setOnClickListener(new EditLicensePrimaryClickListener(this));
		findViewById(ViewIds.useCodeButton).setOnClickListener(new EditLicenseSecondaryClickListener(this));
		findViewById(ViewIds.requestLicenseButton).setOnClickListener(new EditLicenseTertiaryClickListener(this));
		findViewById(ViewIds.quitButton).setOnClickListener(new EditLicenseQuaternaryClickListener(this));
	}

	/**
	 * Asks the licence service again with the stored key.
	 */
	void onRetry() {
		showNotice(new LicenseCheckAction(null), "Checking the licence…");
	}

	void showLicenseDialog() {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(LayoutIds.edit_license_code_dialog);
		dialog.setTitle("Licence code");
		dialog.findViewById(ViewIds.okButton).setOnClickListener(new EditLicenseDialogOkListener(this, dialog));
		dialog.findViewById(ViewIds.cancelButton).setOnClickListener(new EditLicenseDialogCancelListener(this, dialog));
		dialog.show();
	}

	void submitLicenseCode(Dialog dialog, View v) {
		// The code is trimmed and the dialog dismissed before the check starts, so whitespace
		// around the code is ignored. An empty code is still sent.
		String code = ((EditText) dialog.findViewById(ViewIds.code)).getText().toString().trim();
		dialog.dismiss();
		showNotice(new LicenseCheckAction(code), "Checking the licence code…");
	}

	/**
	 * Writes to the app's administrator (ADL value "email") for a licence.
	 */
	void requestLicense() {
		AdlApp app = AdlApp.getInstance();
		app.getViewController().sendEmail(this, "Licence request for " + app.getAccount().getName(),
				"Please send a licence for account " + app.getAccountName() + ", device " + app.getPrefs().getString("mobile", "") + ".",
				app.getAccount().getValue("email"));
	}

	void closeActivity() {
		finish();
	}

	void showError(String message) {
		messageView.setText(message);
		// Null or empty messages hide the view with GONE, so it takes no space.
		messageView.setVisibility(message != null && message.length() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Runs init again from the licence check, so the licence is checked before home opens.
	 */
	void restartInit() {
		// The "flush" extra is false when the intent does not carry it.
		InitActivity.restart(this, 2008, getIntent().getBooleanExtra("flush", false));
	}
}
