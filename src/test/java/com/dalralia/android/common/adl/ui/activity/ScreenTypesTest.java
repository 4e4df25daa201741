/*
 * Opens every screen of the Field applet that a StubServer serves and checks two things for each:
 * that the launcher's intent names the expected activity, and that the activity starts without an
 * error. The test seeds the preferences with the applet's ADL fetched from the server, runs the
 * app's onCreate, builds Home, then walks the applet's screens breadth first. Each matched name is
 * removed from the expected map as it is reached. Failures go into one shared list, so every
 * broken screen is reported together. The two final asserts require both the map and that list to
 * be empty.
 */
package com.dalralia.android.common.adl.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Page;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.PreferenceStore;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.init.InitFlow;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * Each screen of the stand-in's Field applet opens, from Home and through the launcher, the activity of its type, which
 * comes up and loads its content without a crash or an error view. Screens of type applet (Home), video and reader
 * (external viewers) and filler (grid placeholder) open no screen activity of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTypesTest {

	/**
	 * Screen name (screen/tab for a tab) = the activity that the launcher must open for it. Tabs is not started, only its
	 * tabs' screens are (Robolectric's ShadowTabHost puts no indicator views in the TabWidget, which the activity
	 * styles). Left out: Camera (Robolectric's MediaStore.scanFile fails on the capture intent's file: output uri).
	 */
	private static final String[] EXPECTED = { "Library=ListAdlScreenActivity", "Guide=WebActivity",
			"Alert=WebActivity", "Post=WebActivity", "Go to news=RssFeedListActivity", "Links=GridAdlScreenActivity",
			"Slides=SlidesActivity", "Cross=GridAdlScreenActivity", "Plus=GridAdlScreenActivity",
			"Spin=CarouselAdlScreenActivity", "Tabs/Guide=WebActivity", "Tabs/News=RssFeedListActivity", "Tabs/Photos=SlidesActivity", "News=RssFeedListActivity",
			"Videos=RssFeedListActivity", "Podcasts=RssFeedListActivity", "Callback=AutoFormActivity", "Enquiry=AutoFormActivity",
			"Form=FormPluginActivity", "Tree=TreePluginActivity", "Search=SearchPluginActivity",
			"Web search=SearchWebActivity", "Messages=MessagePluginActivity", "Native=SettingsHomeActivity",
			"Articles=DrupalActivity", "CMS=DrupalActivity", "Community=CommunityActivity",
			"Table=DataTableListActivity", "Catalog=TopProductsActivity", "Finder=AppletSelectorActivity",
			"Configure=ConfigListActivity", "Feed=DynListActivity",
			"Collaborate=CollabListActivity", "Apps=SetAppletActivity", "Notifications=ViewNotificationsActivity",
			"Binder=BinderListActivity", "Settings=SettingsHomeActivity" };

	@Test
	public void everyScreenTypeOpensItsActivity() throws Exception {
		// Gathers every failure, including exceptions from other threads, so one run reports all
		// broken screens rather than stopping at the first.
		final List<String> broken = new ArrayList<String>();
		// Exceptions on background threads would not fail the test on their own, so this handler
		// records them; the finally block resets it so later tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> broken.add("background: " + e));
		// Port 0 lets the server pick a free port; its base URL is read back from it below.
		StubServer server = StubServer.start(0);
		try {
			AdlApp app = AdlApp.getInstance();
			PreferenceStore prefs = app.getPrefs();
			// These flags and the saved ADL are set before onCreate so the app starts as if setup
			// had already finished, with Field Tools as its applet.
			prefs.putString("savedAppInitialized", "1");
			InputStream in = new URL(server.getBaseUrl() + "/adl/demo/Field.xml").openStream();
			// The "\A" delimiter matches only at the start of input, so next() returns the whole
			// stream as one string.
			prefs.putString("savedAdl", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			prefs.putString("defaultAppletName", "Field Tools");
			prefs.putString("savedUserInitialized", "1");
			app.onCreate();
			InitFlow.pointConfigAt(server);
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			Map<String, String> expected = new LinkedHashMap<String, String>();
			for (String pair : EXPECTED) {
				// Splits on "=", so "Tabs/Guide=WebActivity" gives key "Tabs/Guide" and value
				// "WebActivity"; the LinkedHashMap keeps the listed order in the failure message.
				expected.put(pair.split("=")[0], pair.split("=")[1]);
			}
			// Copied into a new list because the loop appends sub-screens and linked screens to
			// it.
			List<Screen> screens = new ArrayList<Screen>(app.getCurrentApplet().getScreens());
			// The size is read on every pass, so screens appended inside the loop are visited too.
			for (int n = 0; n < screens.size(); n++) {
				Screen s = screens.get(n);
				screens.addAll(s.getSubScreens());
				screens.addAll(s.getLinkedScreens());
				for (Page p : s.getPages()) {
					// Pages are keyed as screen name, slash, page title, e.g. "Tabs/News"; a page
					// with no entry gets null, and the class check in open then fails, so every
					// page reached must be listed.
					String cls = expected.remove(s.getName() + "/" + p.getTitle());
					try {
						// The screen opened with no page must resolve to the tab activity; each
						// page is then opened on its own.
						assertEquals(TabsAdlScreenActivity.class, Class.forName(app.getViewController().createScreenIntent(home, s, null)
								.getComponent().getClassName()));
						open(app.getViewController().createScreenIntent(home, s, p), cls);
					} catch (Throwable e) {
						broken.add(s.getName() + "/" + p.getTitle() + ": " + e);
					}
				}
				// A screen with no entry, or one reached a second time after its entry was
				// removed, gets null and is not opened.
				String cls = expected.remove(s.getName());
				if (cls != null) {
					try {
						open(app.getViewController().createScreenIntent(home, s, null), cls);
					} catch (Throwable e) {
						broken.add(s.getName() + ": " + e);
					}
				}
			}
			// Any entry left names a screen that the walk never reached in the applet's ADL.
			assertEquals("screens not in the ADL", "{}", expected.toString());
			assertEquals("broken screens", "[]", broken.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
			server.stop();
		}
	}

	/**
	 * Clears the queue of started activities, checks the intent's short class name, then builds
	 * that activity with the intent and lets it run. It fails if the activity started
	 * ErrorActivity, shows its error view, or finished without starting anything.
	 */
	private static void open(Intent intent, String cls) throws Exception {
		// Drains intents started earlier so that the check below only sees what this activity
		// starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// The regex strips everything up to the last dot, so ".rss.RssFeedListActivity" becomes
		// "RssFeedListActivity".
		assertEquals(cls, intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
		// Ten rounds advance the main looper by 100 ms each (1 s in all) and sleep 30 ms of real
		// time, so background loads can finish and post their results.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
		View error = a.findViewById(ViewIds.error);
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next != null && next.getComponent().getClassName().equals(ErrorActivity.class.getName())) {
			throw new AssertionError("error screen: " + next.getStringExtra("message"));
		} else if (error != null && error.isShown()) {
			// The error view is either a TextView itself or holds one under error_message; if
			// neither exists, the message is empty.
			View text = error instanceof TextView ? error : error.findViewById(ViewIds.error_message);
			throw new AssertionError("error view: " + (text == null ? "" : ((TextView) text).getText()));
		} else if (a.isFinishing() && next == null) {
			throw new AssertionError("finished");
		}
	}
}
