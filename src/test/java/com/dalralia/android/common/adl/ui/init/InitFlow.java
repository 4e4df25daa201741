/*
 * Shared static helpers for the Robolectric tests: start StubServer and rewrite AdlApp's loaded
 * config to its base URL, run InitActivity and follow the screens it starts, and wait on
 * conditions by advancing the main looper. Navigation reads the next started intent from a shadow
 * activity, which removes it from that activity's queue, so each started screen is seen once.
 * openHome chains the steps: runInit to the licence screen, marking the licence valid, runInit
 * with op 2009, then opening Home and, if Home asks, picking the applet.
 */
package com.dalralia.android.common.adl.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.AssetProperties;
import com.dalralia.android.common.adl.ui.PreferenceStore;
import com.dalralia.android.common.adl.ui.applet.AppletEntry;
import com.dalralia.android.common.adl.ui.applet.SetAppletActivity;
import com.dalralia.android.common.adl.ui.home.HomeActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

/**
 * Test helpers: the stand-in server on a free port with the app's config pointed at it, and the
 * init chain run the way the app runs it (InitActivity, then the screen it opens).
 */
public final class InitFlow {
	private InitFlow() {
	}

	/**
	 * Starts the stand-in server and points the app's config at it; the keys given are blanked.
	 */
	public static StubServer startServer(String... blankKeys) throws Exception {
		// Port 0 lets the server take any free port; its base URL then carries the port actually
		// bound.
		StubServer server = StubServer.start(0);
		Properties config = pointConfigAt(server);
		for (String key : blankKeys) {
			// Keys are removed after the rewrite, so the app sees them as absent rather than
			// pointing anywhere.
			config.remove(key);
		}
		return server;
	}

	/**
	 * Points the app's config (read from info.properties at the app's start) at the server.
	 */
	public static Properties pointConfigAt(StubServer server) throws Exception {
		// Reflection reaches AssetProperties' private field, so changes go into the same
		// Properties object the app reads rather than a copy.
		Field f = AssetProperties.class.getDeclaredField("properties");
		f.setAccessible(true);
		Properties config = (Properties) f.get(AdlApp.getInstance().getConfig());
		for (String key : config.stringPropertyNames()) {
			// A plain text replace on every value: a value holding the fixed local base URL
			// followed by a path keeps its path and gains the server's host and port.
			config.setProperty(key, config.getProperty(key).replace("http://localhost:8089", server.getBaseUrl()));
		}
		return config;
	}

	/**
	 * Lets the main looper and the background threads run until the condition holds (20 s at most).
	 */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is 20000 ms of wall time. Each round advances the main looper by 100 ms of
		// virtual time, then sleeps 10 ms so background threads can progress.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		// fail throws AssertionError, which showsIcon catches to report its own message.
		fail("timed out");
	}

	/** Waits for the activity to start another screen and returns that screen's intent. */
	public static Intent nextScreen(final Activity activity) throws Exception {
		// A one-slot array lets the polling class hand the intent back out.
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so a screen found here is
				// not found again by a later call.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Runs the init chain as the launcher does and returns the intent of the screen it opens. */
	public static Intent runInit(Intent intent) throws Exception {
		// A null intent means a plain launch of InitActivity with no extras.
		return nextScreen(open(intent != null ? intent : new Intent(AdlApp.getInstance(), InitActivity.class)));
	}

	/**
	 * Runs the start as the launcher does up to the licence screen (the stand-in refuses), then, as the test's own
	 * call, marks the licence valid and runs the chain's last step (op 2009), which opens Home as a valid licence
	 * would. The account and app are the stand-in's (null: info.properties' account, the first app); where Home asks
	 * for an applet, the one named is picked from the list as a user picks it (null: Home is returned as it opened).
	 */
	public static HomeActivity openHome(String account, String app, String applet) throws Exception {
		PreferenceStore prefs = AdlApp.getInstance().getPrefs();
		if (account != null) {
			prefs.putString("account", account);
		}
		if (app != null) {
			prefs.putString("appname", app);
		}
		// Every start against the server stops at the licence screen, which is asserted before the
		// licence is marked valid.
		assertEquals(EditLicenseActivity.class.getName(), runInit(null).getComponent().getClassName());
		AdlApp.getInstance().setLicenseValid(true);
		Intent next = runInit(new Intent(AdlApp.getInstance(), InitActivity.class).putExtra("op", 2009));
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = open(next);
		// Consumes Home's first started intent, so callers do not see it again. The applet
		// argument is used only if that intent is the applet list; otherwise Home is returned as
		// it opened.
		next = shadowOf(home).getNextStartedActivity();
		if (applet != null && next != null && next.getComponent().getClassName().equals(SetAppletActivity.class.getName())) {
			SetAppletActivity list = open(next);
			ListView view = list.getListView();
			for (int i = 0; i < view.getAdapter().getCount(); i++) {
				Object entry = view.getAdapter().getItem(i);
				// Entries that carry a screen are skipped, and the match is on the applet's
				// display name, not its short name.
				if (entry instanceof AppletEntry && ((AppletEntry) entry).getScreen() == null
						&& applet.equals(((AppletEntry) entry).getApplet().getName())) {
					view.performItemClick(null, i, i);
					return open(nextScreen(list));
				}
			}
			// Home asked for an applet but the list had none of that name.
			fail("no applet " + applet + " to pick");
		}
		return home;
	}

	/**
	 * Home of the stand-in's demo account, its Field app and its "Field Tools" applet, behind the licence. The applet
	 * has notifications that the device has not been told of, so Home asks whether to view them; the user answers No
	 * before going on, which also keeps that prompt from coming up over the screens that the test opens.
	 */
	public static HomeActivity openFieldHome() throws Exception {
		HomeActivity home = openHome(null, null, "Field Tools");
		// Waits for the exact notification message, since an earlier dialog may still be the
		// latest one.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "You have new Notifications.  Do you want to view now?".equals(
						String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return home;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		assertNotNull(intent);
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
	}

	/** Types the values into the EditTexts under the view, in their order. */
	public static void type(View root, String... values) {
		// Values go to the fields in depth-first order. More values than fields throws
		// IndexOutOfBoundsException, and fewer values leave the remaining fields as they are.
		List<EditText> fields = new ArrayList<EditText>();
		collect(root, fields);
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
	}

	private static void collect(View v, List<EditText> out) {
		// An EditText is collected and not descended into; only ViewGroups are searched, in child
		// order.
		if (v instanceof EditText) {
			out.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
