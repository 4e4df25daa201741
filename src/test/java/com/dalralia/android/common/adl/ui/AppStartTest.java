/*
 * Checks how the application object starts up. The first test reads what the application built at
 * launch, with no saved state. The second fills the preference store with a saved ADL and user,
 * then calls onCreate again. It checks that the account, the default applet and the user are
 * rebuilt from those entries. Both tests work on the single object that AdlApp.getInstance
 * returns.
 */
package com.dalralia.android.common.adl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalralia.android.ciscodcconnect.ui.CiscoDcConnectApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application that the manifest names starts and wires the app's objects; a saved ADL is
 * restored when the process starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void applicationFromManifestWiresEveryObject() {
		AdlApp app = AdlApp.getInstance();
		// The manifest's application subclass is what Robolectric created, and getInstance hands
		// back that same object.
		assertTrue(RuntimeEnvironment.getApplication() instanceof CiscoDcConnectApp);
		assertSame(RuntimeEnvironment.getApplication(), app);
		assertEquals("demo", app.getAccountName());
		assertEquals("1.0", app.getVersionName());
		for (Object made : new Object[] { app.getConfig(), app.getPrefs(), app.getAppData(), app.getUserManager(),
				app.getNotifier(), app.getViewController(), app.getScreenTracker(), app.createStorage(),
				ClickTracker.getInstance() }) {
			assertNotNull(made);
		}
		// The user data manager also serves as the store, so both getters return one object.
		assertSame(app.getUserData(), app.getStore());
		// With no saved ADL in the prefs nothing is loaded yet, so there is no applet store
		// either.
		assertFalse(app.isDataInitialized());
		assertEquals(null, app.getAppletStore());
	}

	@Test
	public void savedAdlIsRestoredOnNewProcess() {
		AdlApp app = AdlApp.getInstance();
		PreferenceStore prefs = app.getPrefs();
		// These keys are written before onCreate because it reads them; the "1" flags mark the
		// saved ADL and the saved user as present.
		prefs.putString("savedAppInitialized", "1");
		prefs.putString("savedAdl", "<app adl=\"1\" name=\"Demo\"><prop key=\"fmaccount\">acct</prop>"
				+ "<applet name=\"News Applet\" shortname=\"news\"><screen type=\"web\" name=\"Latest\" url=\"http://localhost/\"/></applet>"
				+ "<applet name=\"Main\" shortname=\"main\"/></app>");
		prefs.putString("defaultAppletName", "Main");
		prefs.putString("savedUserInitialized", "1");
		prefs.putString("savedUserRoles", "[\"staff\"]");
		prefs.putString("savedUserName", "Ann");

		app.onCreate(); // a new process: every object is created again from the prefs

		assertTrue(app.isDataInitialized());
		assertEquals("Demo", app.getAccount().getName());
		assertEquals("acct", app.getAccount().getProperty("fmaccount"));
		// The applet store starts on the applet that defaultAppletName names, not on the first
		// applet in the ADL.
		assertEquals("Main", app.getAppletStore().getName());
		assertTrue(app.getUserData().hasRole("staff"));
		assertEquals("Ann", app.getUserData().getUserName());

		// Switching takes the applet's shortname, while the current applet and the saved default
		// are reported by its full name.
		app.switchToApplet("news");
		assertEquals("News Applet", app.getCurrentApplet().getName());
		assertEquals("News Applet", prefs.getString("defaultAppletName", null));
	}
}
