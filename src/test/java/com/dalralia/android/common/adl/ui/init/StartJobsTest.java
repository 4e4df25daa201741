/*
 * Tests the actions on the start-up screens that lead outside the chain: web pages, mail drafts,
 * the vendor sign-in, the licence request and the settings screen's forced entry, flush and
 * account change. Each test seeds an account in preferences and runs InitFlow.runInit to reach the
 * screen, then acts on it. It then checks the Intent the screen started, the stored preferences,
 * or what the StubServer recorded.
 */
package com.dalralia.android.common.adl.ui.init;

import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.openHome;
import static com.dalralia.android.common.adl.ui.init.InitFlow.runInit;
import static com.dalralia.android.common.adl.ui.init.InitFlow.startServer;
import static com.dalralia.android.common.adl.ui.init.InitFlow.type;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.ciscolib.ui.activity.CiscoCCOAuthActivity;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.PreferenceStore;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs of the start's screens against the stand-in: sign up and reset password (secure account), the vendor
 * sign-in (partner account), the licence request, and the device settings (demo account).
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends OnStandIn {
	private static PreferenceStore prefs() {
		return AdlApp.getInstance().getPrefs();
	}

	/** The mail that the screen handed to the chooser. */
	private static Intent mail(android.app.Activity a) {
		// The screen must wrap its mail in a chooser; if it started anything else, the action
		// assertion fails, and otherwise the real mail is taken from EXTRA_INTENT.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private EditCredentialsActivity openSecureSignIn() throws Exception {
		server = startServer();
		// Account "secure" makes the chain stop at the credentials screen.
		prefs().putString("account", "secure");
		return open(runInit(null));
	}

	@Test
	public void job6SignUpOpensItsPage() throws Exception {
		EditCredentialsActivity credentials = openSecureSignIn();
		credentials.findViewById(ViewIds.signUpButton).performClick();
		Intent page = shadowOf(credentials).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		// The sign-up URL is built from the server's base URL, so the page comes from this
		// server's files.
		assertEquals(server.getBaseUrl() + "/files/signup.html", page.getStringExtra("url"));
	}

	@Test
	public void job7ResetPasswordMailNamesTheTypedEmail() throws Exception {
		EditCredentialsActivity credentials = openSecureSignIn();
		// Only the first field, the email, is typed; the reset mail quotes it in its body.
		type(credentials.findViewById(ViewIds.inputFields), "sam@localhost");
		credentials.findViewById(ViewIds.resetPasswordButton).performClick();
		Intent mail = mail(credentials);
		assertEquals("Please reset the password of sam@localhost.", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("admin@localhost", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
	}

	@Test
	public void job8NativeSignInChecksTheVendorAccountAndStoresItsProfile() throws Exception {
		server = startServer();
		prefs().putString("account", "partner");
		Intent next = runInit(null);
		// Account "partner" routes the chain to the vendor sign-in screen instead of the
		// credentials screen.
		assertEquals(CiscoCCOAuthActivity.class.getName(), next.getComponent().getClassName());

		final CiscoCCOAuthActivity signIn = open(next);
		// These ids come from the library's own ViewIds, not the app's.
		final TextView error = (TextView) signIn.findViewById(com.dalralia.android.ciscolib.ViewIds.error);
		((EditText) signIn.findViewById(com.dalralia.android.ciscolib.ViewIds.ccoId)).setText("pat");
		((EditText) signIn.findViewById(com.dalralia.android.ciscolib.ViewIds.password)).setText("wrong");
		signIn.findViewById(com.dalralia.android.ciscolib.ViewIds.loginButton).performClick();
		// The failure is shown asynchronously by making the error view visible, so the test waits
		// for that.
		waitUntil(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("Authentication failed", error.getText().toString());

		((EditText) signIn.findViewById(com.dalralia.android.ciscolib.ViewIds.password)).setText("partner-secret");
		signIn.findViewById(com.dalralia.android.ciscolib.ViewIds.loginButton).performClick();
		next = nextScreen(signIn);
		// A successful sign-in returns an init Intent with op 2005. Resuming from it stores the
		// mobile and the company, and writes the profile to the contact's "Partner" properties.
		assertEquals(2005, next.getIntExtra("op", 0));
		assertEquals(EditLicenseActivity.class.getName(), runInit(next).getComponent().getClassName());
		assertEquals("10000000077", prefs().getString("mobile", null));
		assertEquals("Partner Networks", AdlApp.getInstance().getUserData().getProperty("company"));
		Map<String, String> stored = server.getContact("partner", "10000000077").props.get("Partner");
		assertEquals("Pat Partner", stored.get("fullname"));
		assertEquals("1", stored.get("migrated"));
		// The authorize call must appear in the request log with the email URL-encoded, where @
		// becomes %40.
		assertTrue(server.requests.toString().contains("/signin/authorize?ciscoid=pat&email=pat%40localhost"));
	}

	@Test
	public void job9LicenceRequestNamesTheDeviceAndQuitCloses() throws Exception {
		server = startServer();
		EditLicenseActivity licence = open(runInit(null));
		String mobile = prefs().getString("mobile", "");
		// The pattern requires 11 digits starting with 1. The same number in the first licence
		// request shows the device is registered before the licence screen shows.
		assertTrue(mobile.matches("1\\d{10}"));
		assertEquals(mobile, server.licenceRequests.get(0).get("mobile"));

		licence.findViewById(ViewIds.requestLicenseButton).performClick();
		assertEquals("Please send a licence for account demo, device " + mobile + ".", mail(licence).getStringExtra(Intent.EXTRA_TEXT));
		licence.findViewById(ViewIds.quitButton).performClick();
		// Quit finishes the licence screen without starting another.
		assertTrue(licence.isFinishing());
	}

	@Test
	public void job10SettingsForcedWhenRequiredValueMissingThenFlushAndChangeAccount() throws Exception {
		server = startServer();
		// A required setting has no value here, so opening Home must hand straight over to the
		// settings screen and finish Home.
		openHome(null, "Sales", null);
		HomeActivity home = open(new Intent(AdlApp.getInstance(), HomeActivity.class));
		EditSettingsActivity settings = open(nextScreen(home));
		assertEquals(EditSettingsActivity.class.getName(), settings.getClass().getName());
		assertTrue(home.isFinishing());

		// The value typed into the first field is posted to the contact's "Sales" properties. Home
		// then reopens and starts nothing, since the requirement is met.
		type(settings.findViewById(ViewIds.inputFields), "West");
		settings.findViewById(ViewIds.saveButton).performClick();
		home = open(nextScreen(settings));
		assertEquals("West", server.getContact("demo", prefs().getString("mobile", null)).props.get("Sales").get("device-setting-territory"));
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		settings = open(new Intent(AdlApp.getInstance(), EditSettingsActivity.class));
		// Flush passes through one more screen, whose next screen is an init Intent with op 2002
		// and flush set; the chain then again ends at the licence screen.
		settings.findViewById(ViewIds.flushButton).performClick();
		Intent init = nextScreen(open(nextScreen(settings)));
		assertEquals(2002, init.getIntExtra("op", 0));
		assertTrue(init.getBooleanExtra("flush", false));
		assertEquals(EditLicenseActivity.class.getName(), runInit(init).getComponent().getClassName());

		settings = open(new Intent(AdlApp.getInstance(), EditSettingsActivity.class));
		// Changing the account also passes through that extra screen and ends at the account
		// screen.
		settings.findViewById(ViewIds.changeAccountButton).performClick();
		assertEquals(EditAccountActivity.class.getName(), nextScreen(open(nextScreen(settings))).getComponent().getClassName());
	}
}
