/*
 * Drives the app's start-up chain end to end under Robolectric. Each test starts a StubServer and
 * seeds preferences, then calls InitFlow.runInit to get the Intent of the screen where the chain
 * stops. It then opens that screen, works its views and feeds the Intent the screen produces back
 * into runInit. The state the assertions read is the AdlApp preference store and what the server
 * recorded. A finished chain is recognised by reaching EditLicenseActivity rather than Home.
 */
package com.dalralia.android.common.adl.ui.init;

import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.runInit;
import static com.dalralia.android.common.adl.ui.init.InitFlow.startServer;
import static com.dalralia.android.common.adl.ui.init.InitFlow.type;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.PreferenceStore;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.home.SettingsHomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start and its screens (jobs 1-5, 9, 10), run through InitActivity against the stand-in
 * server. The licence service always refuses, so each run of the chain ends at the licence screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InitJobsTest extends OnStandIn {
	/**
	 * Goes through AdlApp on every call, so reads see whatever the screens have just written to
	 * the same store.
	 */
	private static PreferenceStore prefs() {
		return AdlApp.getInstance().getPrefs();
	}

	/**
	 * The id must name a TextView, or the unchecked cast fails the test with a ClassCastException.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void startWithoutAccountOpensAccountScreenAndSavingGoesOn() throws Exception {
		server = startServer("DalraliaADLAccountName");
		// A null Intent starts the chain as a fresh launch; with no account stored it must stop at
		// the account screen.
		Intent next = runInit(null);
		assertEquals(EditAccountActivity.class.getName(), next.getComponent().getClassName());

		EditAccountActivity account = open(next);
		((EditText) account.findViewById(ViewIds.accountId)).setText(" demo ");
		// Saving trims the input, so " demo " is stored as "demo" before the chain moves on to the
		// account-app picker.
		account.findViewById(ViewIds.saveButton).performClick();
		assertEquals("demo", prefs().getString("account", null));
		assertEquals(SetAccountAppActivity.class.getName(), nextScreen(account).getComponent().getClassName());
	}

	@Test
	public void startWithUnknownAccountReturnsToAccountScreen() throws Exception {
		server = startServer();
		// An account the server does not know sends the chain back to the account screen instead
		// of forward.
		prefs().putString("account", "nobody");
		assertEquals(EditAccountActivity.class.getName(), runInit(null).getComponent().getClassName());
	}

	@Test
	public void startWithServerDownShowsErrorThatCloses() throws Exception {
		server = startServer();
		// Stopping the server before InitActivity opens makes its first request fail, which is
		// what raises the alert.
		server.stop();
		final InitActivity init = open(new Intent(AdlApp.getInstance(), InitActivity.class));
		// The request runs off the main thread, so the dialog only appears some time after the
		// activity opens; polling waits for it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the finish queued by the button's handler; without idling, isFinishing would still
		// be false.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(init.isFinishing());
		// No started activity proves the error path closes the screen rather than moving on.
		assertEquals(null, shadowOf(init).getNextStartedActivity());
	}

	@Test
	public void pickAccountAppFiltersAndPicksOne() throws Exception {
		server = startServer();
		prefs().putString("account", "demo");
		final SetAccountAppActivity apps = open(new Intent(AdlApp.getInstance(), SetAccountAppActivity.class));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Account "demo" is expected to list two apps, and the adapter fills
				// asynchronously.
				return apps.adapter.getCount() == 2;
			}
		});
		// Filtering on "SAL" leaves one of the two rows, and the header reports the count as N
		// results for "query".
		apps.showSearchResult("SAL");
		ListView list = apps.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1 results for \"SAL\"", text(apps, ViewIds.searchResultText));
		// Position 0 now means the filtered row, so the click stores "Sales" rather than whichever
		// app was first before filtering.
		list.performItemClick(null, 0, 0);
		assertEquals("Sales", prefs().getString("appname", null));

		Intent init = nextScreen(apps);
		// The picker hands back an init Intent with op 2002; resuming from it reaches the licence
		// screen with the chosen app as the current account's name.
		assertEquals(2002, init.getIntExtra("op", 0));
		assertEquals(EditLicenseActivity.class.getName(), runInit(init).getComponent().getClassName());
		assertEquals("Sales", AdlApp.getInstance().getAccount().getName());
	}

	@Test
	public void newerVersionOpensUpdateScreenAndLaterGoesOn() throws Exception {
		server = startServer();
		// version.txt is pipe-separated: version, update page URL, message. "9.0" counts as newer,
		// so the update screen opens with it in "latestVersion" and shows the third field.
		server.putFile("version.txt", "9.0|" + server.getBaseUrl() + "/files/app-update.html|Version 9 is out.");
		Intent next = runInit(null);
		assertEquals(UpdateAppActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9.0", next.getStringExtra("latestVersion"));

		UpdateAppActivity update = open(next);
		assertEquals("Version 9 is out.", text(update, ViewIds.message));
		// Choosing later returns an init Intent with op 2004, from which the chain continues to
		// the licence screen.
		update.findViewById(ViewIds.laterButton).performClick();
		Intent resume = nextScreen(update);
		assertEquals(2004, resume.getIntExtra("op", 0));
		assertEquals(EditLicenseActivity.class.getName(), runInit(resume).getComponent().getClassName());
	}

	@Test
	public void signInWrongCredentialsReopenWithFailureRightOnesGoOn() throws Exception {
		server = startServer();
		prefs().putString("account", "secure");
		Intent next = runInit(null);
		assertEquals(EditCredentialsActivity.class.getName(), next.getComponent().getClassName());
		// The default of true makes this check mean the extra is present and false on the first
		// visit.
		assertFalse(next.getBooleanExtra("authenticationFailed", true));

		EditCredentialsActivity credentials = open(next);
		// type fills the fields inside inputFields in order: the email first, then the password.
		type(credentials.findViewById(ViewIds.inputFields), "sam@localhost", "wrong");
		credentials.findViewById(ViewIds.submitButton).performClick();
		// Wrong credentials send the chain back to the same screen with authenticationFailed set,
		// and by then a mobile number has already been stored.
		next = runInit(nextScreen(credentials));
		assertEquals(EditCredentialsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("authenticationFailed", false));
		assertEquals("10000000001", prefs().getString("mobile", null));

		credentials = open(next);
		type(credentials.findViewById(ViewIds.inputFields), "sam@localhost", "secret");
		credentials.findViewById(ViewIds.submitButton).performClick();
		assertEquals(EditLicenseActivity.class.getName(), runInit(nextScreen(credentials)).getComponent().getClassName());
	}

	@Test
	public void licenceScreenShowsRefusalAndRefusesCode() throws Exception {
		server = startServer();
		// With no account preset, the chain still reaches the licence screen, whose message shows
		// the refusal.
		final EditLicenseActivity licence = open(runInit(null));
		assertEquals("No licence is registered for this device. Ask your administrator for a licence code.",
				text(licence, ViewIds.message));

		licence.findViewById(ViewIds.useCodeButton).performClick();
		// The code dialog is the one the click just opened, so the latest dialog is taken.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ViewIds.code)).setText("ABC-123");
		dialog.findViewById(ViewIds.okButton).performClick();
		// The code is checked in the background; the test waits until the message changes to the
		// rejection text.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(licence, ViewIds.message).equals("The licence code ABC-123 is not valid.");
			}
		});
		// The last recorded licence request must carry the typed code under "key", which shows the
		// code was actually sent.
		assertEquals("ABC-123", server.licenceRequests.get(server.licenceRequests.size() - 1).get("key"));
		assertFalse(AdlApp.getInstance().isLicenseValid());
		// A rejected code keeps the user on the licence screen; nothing else is started.
		assertEquals(null, shadowOf(licence).getNextStartedActivity());
	}

	@Test
	public void saveSettingsPostsToAccountApiAndOpensHome() throws Exception {
		server = startServer();
		// Fixing the mobile before the chain runs lets the test look up the contact by that number
		// afterwards.
		prefs().putString("mobile", "10000000042");
		assertEquals(EditLicenseActivity.class.getName(), runInit(null).getComponent().getClassName());

		prefs().putString("region", "na");
		EditSettingsActivity settings = open(new Intent(AdlApp.getInstance(), EditSettingsActivity.class));
		settings.findViewById(ViewIds.saveButton).performClick();
		assertEquals(HomeActivity.class.getName(), nextScreen(settings).getComponent().getClassName());
		// No account was stored, yet the contact is found under "demo", the account the chain sets
		// up with a default startServer. The saved region sits in its "Field" properties.
		assertEquals("na", server.getContact("demo", "10000000042").props.get("Field").get("device-setting-region"));
	}

	@Test
	public void settingsMenuListsActionsAndOpensOptions() throws Exception {
		server = startServer();
		assertEquals(EditLicenseActivity.class.getName(), runInit(null).getComponent().getClassName());

		SettingsHomeActivity menu = open(new Intent(AdlApp.getInstance(), SettingsHomeActivity.class));
		ListView list = menu.getListView();
		// The menu shows four actions, and the first opens the settings screen.
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(EditSettingsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
