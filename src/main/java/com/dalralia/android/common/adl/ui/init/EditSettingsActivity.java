/*
 * Builds a form with one input per device setting of the current account and fills it from values
 * stored under the "device-setting-" key prefix. It wires three buttons whose listeners call back
 * into the package-private methods here. Save writes the form back and shows a notice that runs
 * EditSettingsLoadAction. Flush and change account each open HomeActivity with one boolean extra
 * and close this screen.
 */
package com.dalralia.android.common.adl.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.field.FormController;
import com.dalralia.android.common.adl.ui.home.HomeActivity;

/**
 * Edits the ADL's device settings; saving stores them in the prefs, sends them to the account API
 * and opens home.
 */
public class EditSettingsActivity extends AdlActivity {
	TextView messageView;
	private FormController form;

	@Override
	protected int getLayoutId() {
		return LayoutIds.edit_settings;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Settings");
		Form inputs = new Form("settings", null, null, null);
		// Inputs are added in the order getDeviceSettings iterates, one addInput call per setting.
		for (FormField field : AdlApp.getInstance().getAccount().getDeviceSettings()) {
			inputs.addInput(field);
		}
		form = new FormController(this, inputs);
		form.addPages((ViewGroup) findViewById(ViewIds.inputFields));
		form.loadValues("device-setting-");
		messageView = (TextView) findViewById(ViewIds.message);
		messageView.setVisibility(View.GONE);
		findViewById(ViewIds.saveButton).setOnClickListener(new EditSettingsSaveClickListener(this));
		findViewById(ViewIds.flushButton).setOnClickListener(new EditSettingsFlushClickListener(this));
		findViewById(ViewIds.changeAccountButton).setOnClickListener(new EditSettingsChangeAccountClickListener(this));
	}

	void saveSettings() {
		form.saveValues();
		showNotice(new EditSettingsLoadAction(), "Saving the settings…");
	}

	/**
	 * The three entry points differ only in the boolean extra put on the home intent: none,
	 * "forceInit" or "changeAccount".
	 */
	void openHome() {
		openHome(null);
	}

	void openHomeForceInit() {
		openHome("forceInit");
	}

	void openHomeChangeAccount() {
		openHome("changeAccount");
	}

	/**
	 * Opens home, with the given extra set to true, and closes this screen.
	 */
	private void openHome(String extra) {
		Intent intent = new Intent(this, HomeActivity.class);
		if (extra != null) {
			// At most one extra is set, so home receives at most one of these flags.
			intent.putExtra(extra, true);
		}
		startActivity(intent);
		// finish takes this screen off the back stack, so going back from home does not return to
		// the settings.
		finish();
	}
}
