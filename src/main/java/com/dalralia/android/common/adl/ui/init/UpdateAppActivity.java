/*
 * Reads the update message, the latest version and the update URL from intent extras, and wires
 * two buttons that call back into openUpdateUrl and restartInit. Opening the URL closes this
 * screen. Choosing later re-enters init at op 2004 and carries over the flush extra this screen
 * was given.
 */
package com.dalralia.android.common.adl.ui.init;

import android.os.Bundle;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;

/**
 * Offers the newer version that the version check found: update opens its URL, later goes on
 * with init after the version check.
 */
public class UpdateAppActivity extends AdlActivity {

	@Override
	protected int getLayoutId() {
		return LayoutIds.update_app;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or empty message falls back to the default sentence below.
		String message = getIntent().getStringExtra("appUpdateMessage");
		setTitle("Version " + getIntent().getStringExtra("latestVersion") + " is available");
		((TextView) findViewById(ViewIds.message)).setText(message != null && message.length() > 0 ? message
				: "A newer version of this app is available.");
		findViewById(ViewIds.submitButton).setOnClickListener(new UpdateAppOpenClickListener(this));
		findViewById(ViewIds.laterButton).setOnClickListener(new UpdateAppLaterClickListener(this));
	}

	void openUpdateUrl() {
		// finish runs right after the URL is handed to the view controller, so this screen is not
		// left behind it.
		AdlApp.getInstance().getViewController().openUrl(this, getIntent().getStringExtra("appUpdateUrl"), null);
		finish();
	}

	void restartInit() {
		// The flush flag is passed through and defaults to false when the extra is absent.
		InitActivity.restart(this, 2004, getIntent().getBooleanExtra("flush", false));
	}
}
