/*
 * Robolectric tests that bring Home up through the app's own init chain against a StubServer
 * started before each test. Each test first calls openHome once, which sets the account, app and
 * licence state that later calls rely on. It then opens new Homes on other applets of the same app
 * with homeOn, or switches apps with openApp, so the order of calls within a test matters. Started
 * screens are read from the shadow activity's queue of started intents. Dialogs, images and icons
 * are awaited with waitUntil because they arrive from background work and the main looper.
 */
package com.dalralia.android.common.adl.ui.home;

import static com.dalralia.android.common.adl.ui.activity.ScreenFlow.tap;
import static com.dalralia.android.common.adl.ui.activity.ScreenFlow.texts;
import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.openHome;
import static com.dalralia.android.common.adl.ui.init.InitFlow.runInit;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.applet.SetAppletActivity;
import com.dalralia.android.common.adl.ui.applet.SetAppletCarouselActivity;
import com.dalralia.android.common.adl.ui.binder.BinderListActivity;
import com.dalralia.android.common.adl.ui.init.EditLicenseActivity;
import com.dalralia.android.common.adl.ui.init.InitActivity;
import com.dalralia.android.common.adl.ui.init.InitFlow;
import com.dalralia.android.common.adl.ui.init.OnStandIn;
import com.dalralia.android.common.adl.ui.notification.ViewNotificationsActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.ui.carousel.Carousel;
import com.dalralia.android.common.ui.view.IconGridLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Home and what it offers (jobs 13-22, 26), from Home behind the licence against the stand-in server: its demo
 * account's Field app and the showcase account's apps, which hold one applet per kind of home.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends OnStandIn {
	@Before
	public void startServer() throws Exception {
		// A fresh server on a free port for every test keeps one test's request log and contact
		// changes out of the next test. The tests read its base URL, its requests and its contacts
		// through this inherited field.
		server = InitFlow.startServer();
	}

	/** Home on another applet of the current app, as the app opens it (the "applet" extra). */
	private static HomeActivity homeOn(String shortName) throws Exception {
		// Only the applet short name is passed. Account and app stay whatever the prefs hold from
		// the test's earlier openHome, so this must not be called before it.
		return open(new Intent(AdlApp.getInstance(), HomeActivity.class).putExtra("applet", shortName));
	}

	/** Changes to another app of the account, as Settings' app list does (a flushed start), and opens its Home. */
	private static HomeActivity openApp(String app, String applet) throws Exception {
		// The app name is written after reset and before the init run, so that run starts from the
		// new name.
		AdlApp.getInstance().reset();
		AdlApp.getInstance().getPrefs().putString("appname", app);
		// The screen this run opens is not used. openHome then runs the whole start again with
		// null account and app, so the prefs written here are kept.
		runInit(new Intent(AdlApp.getInstance(), InitActivity.class).putExtra("op", 2002).putExtra("flush", true));
		return openHome(null, null, applet);
	}

	/** The cells of an icon grid (toolbar), in order. */
	private static List<View> cells(IconGridLayout grid) {
		// Walks rows first and then the cells of each row, so index 0 is the first cell of the
		// first row. Every direct child is cast to TableRow, so any other child type throws
		// ClassCastException.
		List<View> out = new ArrayList<View>();
		for (int r = 0; r < grid.getChildCount(); r++) {
			TableRow row = (TableRow) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				out.add(row.getChildAt(c));
			}
		}
		return out;
	}

	/**
	 * Returns the newest alert dialog once it is showing with exactly this title. A wrong title
	 * never matches and ends in waitUntil's timeout failure.
	 */
	private static AlertDialog dialog(final String title) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The null check comes first because no dialog may have been shown yet when the
				// first poll runs.
				return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void job13HomeShowsEachKindOfHome() throws Exception {
		// A carousel applet hides the scroll grid entirely (GONE, not just invisible). Its
		// carousel holds three items before any segment is chosen.
		HomeActivity home = openHome("showcase", "Homes", "Carousel Home");
		assertEquals(View.GONE, home.findViewById(ViewIds.scrollGrid).getVisibility());
		assertTrue(home.findViewById(ViewIds.carousel).isShown());
		assertEquals(3, ((Carousel) home.findViewById(ViewIds.carousel)).getAdapter().getCount());
		assertEquals("[All, Read, Watch]", texts(home.findViewById(ViewIds.carouselSegmentedButtonGroup)).toString());
		((RadioGroup) home.findViewById(ViewIds.carouselSegmentedButtonGroup)).check(3);
		assertEquals(2, ((Carousel) home.findViewById(ViewIds.carousel)).getAdapter().getCount());

		// Each homeOn below builds a new Home on another applet of the Homes app. The applet's
		// kind alone decides which view the screen shows.
		home = homeOn("webhome");
		assertTrue(home.findViewById(ViewIds.webView).isShown());
		// Only the prefix is compared, so further query parameters after app=Homes do not fail the
		// check.
		assertTrue(shadowOf((WebView) home.findViewById(ViewIds.webView)).getLastLoadedUrl()
				.startsWith(server.getBaseUrl() + "/files/guide.html?account=showcase&app=Homes"));

		home = homeOn("soon");
		assertEquals("[Coming Soon]", texts(home.findViewById(ViewIds.grid)).toString());

		home = homeOn("upgrade");
		assertTrue(home.findViewById(ViewIds.upgradeNeeded).isShown());
		// The upgrade view replaces the grid, so both sides are checked.
		assertFalse(home.findViewById(ViewIds.scrollGrid).isShown());

		home = homeOn("staff");
		assertEquals("[Access Denied]", texts(home.findViewById(ViewIds.grid)).toString());

		home = homeOn("reqservice");
		assertTrue(home.findViewById(ViewIds.requestAccess).isShown());
		assertEquals("Ask for access", ((TextView) home.findViewById(ViewIds.requestAccess)).getText().toString());

		home = homeOn("ads");
		assertEquals("[Guide]", texts(home.findViewById(ViewIds.grid)).toString());
		assertEquals("Ads", ((TextView) home.findViewById(ViewIds.appletTitle)).getText().toString());
	}

	@Test
	public void job14TappingGridOrCarouselItemOpensItsScreen() throws Exception {
		HomeActivity home = openHome("showcase", "Homes", "Ads");
		// Tapping the item labelled Guide must start the web screen with the file's full URL as
		// its url extra.
		Intent next = tap(home, "Guide");
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "/files/guide.html", next.getStringExtra("url"));

		home = homeOn("carhome");
		Carousel carousel = (Carousel) home.findViewById(ViewIds.carousel);
		// Clicks position 1 with id 1, passing the first child as the clicked view. That item must
		// open the feed list with the news file as feedUrl.
		carousel.performItemClick(carousel.getChildAt(0), 1, 1);
		next = shadowOf(home).getNextStartedActivity();
		assertEquals(RssFeedListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "/files/news.xml", next.getStringExtra("feedUrl"));
	}

	@Test
	public void job15AdBarShowsWithoutBannerAndOpensItsTarget() throws Exception {
		openHome("showcase", "Homes", "Ads");
		HomeActivity home = homeOn("ads");
		// The ad bar shows while the banner is GONE, so an ad applet does not need a banner.
		assertEquals(View.GONE, home.findViewById(ViewIds.home_banner).getVisibility());
		final ImageView ad = (ImageView) home.findViewById(ViewIds.home_adBar);
		assertTrue(ad.isShown());
		// Waits for a bitmap wider than one pixel, so the click below happens after the ad image
		// has loaded.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ad.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth() > 1;
			}
		});
		ad.performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "/files/guide.html", next.getStringExtra("url"));
		// The title extra comes from the ad, not from the applet.
		assertEquals("Ad", next.getStringExtra("title"));
	}

	@Test
	public void job16RequestAccessByServicePageAndMail() throws Exception {
		// A device that the account does not know by name (its contact record has no user name).
		HomeActivity home = openHome("showcase", "Homes", "Request Page");
		// The device's mobile number, with an empty default. Every expected request below embeds
		// it, because the account has no name or email for this device.
		String phone = AdlApp.getInstance().getPrefs().getString("mobile", "");
		home.findViewById(ViewIds.requestAccess).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		// The applet name is form-encoded (a space becomes +), and email and fullName stay empty
		// for a contact without a user name.
		assertEquals(server.getBaseUrl() + "/files/request-access.html?appletName=Request+Page&appletShortName=reqpage&email=&phone="
				+ phone + "&fullName=", next.getStringExtra("url"));

		home = homeOn("reqadmin");
		home.findViewById(ViewIds.requestAccess).performClick();
		// The started intent carries the mail intent as its EXTRA_INTENT extra. The recipient,
		// subject and body are read from that inner intent.
		Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("admin@localhost", mail.getData().getSchemeSpecificPart());
		assertEquals("Request User Access to Request Admin Mobile Applet", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Name: \nEmail: \nMobile: " + phone, mail.getStringExtra(Intent.EXTRA_TEXT));

		home = homeOn("reqservice");
		home.findViewById(ViewIds.requestAccess).performClick();
		AlertDialog answer = dialog("Request Sent");
		assertEquals("Your request for access to Request Service was sent to the administrator.", message(answer));
		// The service kind sends the request to the server instead of opening a page. The log
		// proves the same parameters reached it.
		assertTrue(server.requests.contains("GET /access/showcase?appletName=Request+Service&appletShortName=reqservice&email=&phone="
				+ phone + "&fullName="));

		// A registered user (a contact with a name) is granted access; Yes restarts and Home then shows the applet.
		AdlApp.getInstance().getPrefs().putString("mobile", "10000000077");
		home = openHome("showcase", "Homes", "Request Service");
		home.findViewById(ViewIds.requestAccess).performClick();
		answer = dialog("Access Granted");
		// The grant is written on the server: the contact's groups now include the applet's short
		// name.
		assertTrue(server.getContact("showcase", "10000000077").groups.contains("reqservice"));
		answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Yes starts InitActivity with op 2002. Running it stops at the licence screen as every
		// start here does, so the licence is marked valid and op 2009 is run by hand, as openHome
		// does.
		Intent init = nextScreen(home);
		assertEquals(InitActivity.class.getName(), init.getComponent().getClassName());
		assertEquals(2002, init.getIntExtra("op", 0));
		assertEquals(EditLicenseActivity.class.getName(), runInit(init).getComponent().getClassName());
		AdlApp.getInstance().setLicenseValid(true);
		open(runInit(new Intent(AdlApp.getInstance(), InitActivity.class).putExtra("op", 2009)));
		// After the restart the applet shows its grid instead of the request button.
		assertEquals("[Guide]", texts(homeOn("reqservice").findViewById(ViewIds.grid)).toString());
	}

	@Test
	public void job17UpgradeNeededOffersTheUpdate() throws Exception {
		openHome("showcase", "Homes", "Upgrade");
		HomeActivity home = homeOn("upgrade");
		home.findViewById(ViewIds.upgradeNeeded).performClick();
		AlertDialog update = dialog("Update Available");
		// The message is also the assertion text, so a failure prints what the dialog said. The
		// server offers version 1.0 here.
		assertTrue(message(update), message(update).startsWith("You have the latest version.\n\nLatest app version is (1.0)."));
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = nextScreen(home);
		assertEquals(server.getBaseUrl() + "/files/app-update.html",
				next.getStringExtra("url") != null ? next.getStringExtra("url") : next.getDataString());
		// Accepting the update also finishes Home.
		assertTrue(home.isFinishing());
	}

	/**
	 * Native graphics mode makes decoded assets and drawn bitmaps carry real pixels, which
	 * showsIcon compares.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void job18ToolbarButtonsShowTheirIconsAndOpenTheirScreens() throws Exception {
		openHome("showcase", "Homes", "Toolbar");
		// Notifications seen already: the bell is off.
		AdlApp.getInstance().getPrefs().putLong("notificationslastviewed.notifications", System.currentTimeMillis() + 60000);
		// Both timestamps are set one minute ahead, so no notification can be newer than them and
		// the bell is drawn off.
		AdlApp.getInstance().getPrefs().putLong("notificationslastenquired.notifications", System.currentTimeMillis() + 60000);
		HomeActivity home = homeOn("toolbar");
		IconGridLayout toolbar = (IconGridLayout) home.findViewById(ViewIds.toolbar);
		assertTrue(toolbar.isShown());
		assertFalse(home.findViewById(ViewIds.setAppletButton).isShown());
		List<View> cells = cells(toolbar);
		// Icons are listed in cell order: bell, settings, search, applets, files.
		String[] icons = { "tab-messages-off.png", "tab-setting.png", "tab-search.png", "tab-apps.png", "tab-files.png" };
		assertEquals(icons.length, cells.size());
		for (int i = 0; i < icons.length; i++) {
			showsIcon(cells.get(i), icons[i]);
		}
		// The search cell starts no activity, so null is expected. job19 shows that a search
		// started from it is answered through onNewIntent.
		String[] opens = { ViewNotificationsActivity.class.getName(), SettingsHomeActivity.class.getName(), null,
				SetAppletActivity.class.getName(), BinderListActivity.class.getName() };
		for (int i = 0; i < icons.length; i++) {
			cells.get(i).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			// A cell that starts nothing leaves the queue empty, which maps to null.
			assertEquals(opens[i], next == null ? null : next.getComponent().getClassName());
		}

		// On a new Home the check finds notifications newer than the last view: the bell turns on.
		AdlApp.getInstance().getPrefs().putLong("notificationslastviewed.notifications", 0);
		final HomeActivity again = homeOn("toolbar");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return again.hasLifecycleState();
			}
		});
		// Only the first cell, the bell, is checked for the on icon.
		showsIcon(cells((IconGridLayout) again.findViewById(ViewIds.toolbar)).get(0), "tab-messages-on.png");
	}

	/** Waits until the toolbar cell shows the app's icon of that name as the toolbar draws it (white, its own shape). */
	private static void showsIcon(View cell, String name) throws Exception {
		// The expected pixels come from the same asset, recoloured as the toolbar draws it.
		final ImageView view = (ImageView) cell.findViewById(ViewIds.gridIconImage);
		InputStream in = AdlApp.getInstance().getAssets().open(name);
		Bitmap own = BitmapFactory.decodeStream(in);
		in.close();
		final int[] expected = new int[own.getWidth() * own.getHeight()];
		own.getPixels(expected, 0, own.getWidth(), 0, 0, own.getWidth(), own.getHeight());
		for (int i = 0; i < expected.length; i++) {
			// Keeps each pixel's alpha and makes its colour white, and makes fully transparent
			// pixels 0. For example, 0x80123456 becomes 0x80ffffff and 0x00abcdef becomes 0.
			expected[i] = (expected[i] & 0xff000000) == 0 ? 0 : (expected[i] & 0xff000000) | 0xffffff;
		}
		// A one-slot array, so the polling class can store the last bitmap it saw and the catch
		// block can report it.
		final Bitmap[] shown = new Bitmap[1];
		try {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					Drawable d = view.getDrawable();
					shown[0] = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
					// A missing bitmap or a size mismatch means the icon has not been set yet, so
					// polling continues instead of failing.
					if (shown[0] == null || shown[0].getWidth() * shown[0].getHeight() != expected.length) {
						return false;
					}
					int[] pixels = new int[expected.length];
					shown[0].getPixels(pixels, 0, shown[0].getWidth(), 0, 0, shown[0].getWidth(), shown[0].getHeight());
					return Arrays.equals(pixels, expected);
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("the icon shown is not " + name + ": "
					+ (shown[0] == null ? view.getDrawable() : shown[0].getWidth() + "x" + shown[0].getHeight()));
		}
	}

	@Test
	public void job19QueryTypedOnHomeShowsSearchResults() throws Exception {
		openHome("showcase", "Homes", "Carousel Home");
		HomeActivity home = homeOn("carhome");
		// The system delivers the query to Home, the searchable singleTop activity, as a new intent.
		ActivityInfo info = home.getPackageManager().getActivityInfo(home.getComponentName(),
				PackageManager.GET_META_DATA);
		// Home must be singleTop and searchable, so a search typed on it comes back to this same
		// instance as a new intent. The test calls onNewIntent directly.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
		assertTrue(info.metaData.containsKey("android.app.searchable"));
		assertTrue(home.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEARCH).setPackage(home.getPackageName()), 0)
				.toString().contains(HomeActivity.class.getName()));
		assertTrue(home.onSearchRequested());
		home.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "storm warning"));
		Intent next = nextScreen(home);
		assertEquals(RssFeedListActivity.class.getName(), next.getComponent().getClassName());
		// The results go to the feed list as inline feedData rather than a feedUrl. The log shows
		// the query was form-encoded for the rss search.
		assertTrue(next.getStringExtra("feedData"), next.getStringExtra("feedData").contains("<title>Alert</title>"));
		assertTrue(server.requests.contains("GET /search/rss?q=storm+warning"));

		home = homeOn("toolbar");
		// Cell 2 is the toolbar's search button. A query started from it yields an HTML result
		// page with the web search URL instead of the feed list.
		cells((IconGridLayout) home.findViewById(ViewIds.toolbar)).get(2).performClick();
		home.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "price list"));
		next = nextScreen(home);
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		String html = next.getStringExtra("html");
		// The page must link the matching feed and must not hold the rss hit that the first query
		// found.
		assertTrue(html, html.contains("/files/news.xml\">Field news</a>") && !html.contains("Alert"));
		assertEquals(server.getBaseUrl() + "/search/web?q=price+list", next.getStringExtra("url"));
	}

	@Test
	public void job20HomePromptsForNotificationsUpdateAndNewContent() throws Exception {
		// The Field Tools applet has notifications the device has not seen, so Home's first prompt
		// is about them.
		HomeActivity home = openHome(null, null, "Field Tools");
		AlertDialog prompt = dialog("Notification");
		assertEquals("You have new Notifications.  Do you want to view now?", message(prompt));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ViewNotificationsActivity.class.getName(), nextScreen(home).getComponent().getClassName());

		// The file's fields, split by |, give the offered version, the update page URL and the
		// message, as the assertion below reads them.
		server.putFile("version.txt", "9.0|" + server.getBaseUrl() + "/files/app-update.html|Version 9 is out.");
		// Built without an intent, so Home opens on the current applet. The update prompt comes
		// from this new instance.
		ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class).setup();
		prompt = dialog("Update Available");
		assertTrue(message(prompt), message(prompt).startsWith("Version 9 is out.\n\nLatest app version is (9.0)."));
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		again.pause();

		// The cache check file holds a tag and the message to show. The Yes answer restarts init
		// with op 2002.
		server.putFile("cache-check.txt", "v2|Price lists were updated. Restart now?");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		prompt = dialog("Notice");
		assertEquals("Price lists were updated. Restart now?", message(prompt));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent restart = nextScreen(home);
		assertEquals(InitActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(2002, restart.getIntExtra("op", 0));
	}

	@Test
	public void job21IntroShowsOnceAndCanBeSkippedForGood() throws Exception {
		HomeActivity home = openHome("showcase", "Homes", "Image Intro");
		// Home starts the intro right after it opens.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
		IntroActivity intro = open(next);
		assertEquals("Later", ((TextView) intro.findViewById(ViewIds.skipButton)).getText().toString());
		final ImageView image = (ImageView) intro.findViewById(ViewIds.image);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 1;
			}
		});
		// Skip-and-don't-show-again finishes the intro and stops it for good: a new Home on
		// imgintro starts nothing.
		intro.findViewById(ViewIds.skipAndDontShowAgainButton).performClick();
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(homeOn("imgintro")).getNextStartedActivity());

		// A different intro is not suppressed by the first one's choice.
		home = homeOn("webintro");
		next = shadowOf(home).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
		final IntroActivity web = open(next);
		assertEquals(server.getBaseUrl() + "/files/guide.html", shadowOf((WebView) web.findViewById(ViewIds.web)).getLastLoadedUrl());
		// The web intro finishes on its own after loading the guide, so the test only waits for
		// that.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return web.isFinishing();
			}
		});
	}

	@Test
	public void job22HeaderButtonSwitchesByListCarouselOrHomeApplet() throws Exception {
		HomeActivity home = openHome("showcase", "Homes", "Ads");
		// In the showcase app the header button opens the applet list.
		home.findViewById(ViewIds.setAppletButton).performClick();
		assertEquals(SetAppletActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// openApp's returned Home is not needed here, because homeOn reopens the Lounge app on its
		// reading applet.
		openApp("Lounge", null);
		home = homeOn("reading");
		home.findViewById(ViewIds.setAppletButton).performClick();
		// In this app the same button opens the carousel chooser instead.
		assertEquals(SetAppletCarouselActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home = openApp("Pinned", null);
		// The Pinned app opens on its Front applet with no applet list shown.
		assertEquals("Front", ((TextView) home.findViewById(ViewIds.appletTitle)).getText().toString());
		home = homeOn("back");
		home.findViewById(ViewIds.setAppletButton).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// From another applet the button goes straight back to Home, and the current applet
		// becomes front.
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("front", AdlApp.getInstance().getCurrentApplet().getShortName());
	}

	@Test
	public void job26JumpsByIdAppletAndNavLink() throws Exception {
		openHome("showcase", "Homes", "Custom Toolbar");
		HomeActivity home = homeOn("customtools");
		// A grid item that names an id opens that screen directly.
		Intent next = tap(home, "Read the news");
		assertEquals(RssFeedListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "/files/news.xml", next.getStringExtra("feedUrl"));

		next = tap(home, "Ads");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// An item naming an applet opens a new Home with that applet as its applet extra. Opening
		// it shows the ads applet's bar.
		assertEquals("ads", next.getStringExtra("applet"));
		assertTrue(open(next).findViewById(ViewIds.home_adBar).isShown());

		home = homeOn("customtools");
		// Toolbar cell 1 of this applet jumps to the same news feed as the grid item.
		cells((IconGridLayout) home.findViewById(ViewIds.toolbar)).get(1).performClick();
		next = shadowOf(home).getNextStartedActivity();
		assertEquals(RssFeedListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "/files/news.xml", next.getStringExtra("feedUrl"));
	}

}
