/*
 * Plugs the CCO sign-in screen into the shared application, so the ADL authentication type
 * "native" opens that screen instead of none.
 */
package com.dalralia.android.ciscolib.ui;

import android.app.Activity;

import com.dalralia.android.ciscolib.ui.activity.CiscoCCOAuthActivity;
import com.dalralia.android.common.adl.ui.AdlApp;

/**
 * The application of apps built on ciscolib: their "native" sign-in is the CCO sign-in screen.
 */
public class CiscoApp extends AdlApp {

	@Override
	public Class<? extends Activity> getNativeAuthActivity() {
		return CiscoCCOAuthActivity.class;
	}
}
