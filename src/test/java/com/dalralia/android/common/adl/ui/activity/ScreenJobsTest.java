/*
 * Exercises each ADL screen type with Robolectric, starting from the inherited home activity and
 * the inherited server base URL. Each test opens a screen by tapping a home entry, then clicks
 * rows, icons, tabs or buttons and checks what follows: the next started Intent, reduced by
 * screenOf to its short class name plus extras, a toast, or a web view's loaded URL. The tab tests
 * swap in the nested shadow classes so that TabActivity hosts real tab activities. The camera test
 * registers MediaStandIn as the media provider. tapRow and clickRow find list rows by screen name.
 */
package com.dalralia.android.common.adl.ui.activity;

import static com.dalralia.android.common.adl.ui.activity.ScreenFlow.tap;
import static com.dalralia.android.common.adl.ui.activity.ScreenFlow.texts;
import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.SearchManager;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Link;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.home.SettingsHomeActivity;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;
import com.dalralia.android.common.ui.carousel.Carousel;
import com.dalralia.android.common.ui.image.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The ADL screen types (jobs 27-31, 35, 36, 38, 39, 41-44), from Home of the stand-in's Field Tools applet behind the
 * licence, as a user opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest extends OnFieldHome {
	/**
	 * The greedy pattern removes everything up to the last dot, so a short name such as
	 * ".activity.WebActivity" becomes "WebActivity", and a name with no package is returned
	 * unchanged.
	 */
	private static String screenOf(Intent intent) {
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void job27BrowseListScreenCategoriesSearchAndTap() throws Exception {
		ListAdlScreenActivity list = open(tap(home, "Library"));
		ListView rows = list.getListView();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object row = rows.getAdapter().getItem(i);
			// URL targets are shown as their URL in brackets and all other rows by screen name, so
			// "[Read]" in the expected list is the single URL row.
			shown.add(((ScreenTarget) row).isUrl() ? "[" + ((ScreenTarget) row).getUrl() + "]" : ((ScreenTarget) row).getScreen().getName());
		}
		assertEquals("[Alert, Post, Video, Reader, Go to news, Sales Desk, Terms, Site, Archive, [Read], Guide]", shown.toString());

		// A search intent delivered to the running list filters its adapter in place, so rows now
		// holds only the one match for "go".
		list.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "go"));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("1 results for \"go\"", ((TextView) list.findViewById(ViewIds.searchResultText)).getText().toString());
		rows.performItemClick(null, 0, 0);
		assertEquals("RssFeedListActivity", screenOf(nextScreen(list)));
	}

	@Test
	public void job28GridScreenShowsItsIconsAndOpensThem() throws Exception {
		GridAdlScreenActivity grid = open(tap(home, "Links"));
		assertEquals("[Links, Slides, Cross, Plus]", texts(grid).toString());
		assertEquals("GridAdlScreenActivity", screenOf(tap(grid, "Cross")));
		assertEquals("SlidesActivity", screenOf(tap(grid, "Slides")));

		// An icon view that is given another image while the first is on its way to it shows the later one.
		ImageLoader loader = new ImageLoader(grid);
		// The workers are started before any load and destroyed at the end of the test, so the
		// loader's threads do not outlive it.
		loader.startWorkers();
		final ImageView icon = new ImageView(grid);
		loader.loadImage(icon, server.getBaseUrl() + "/files/img/banner.png?first");
		// Polls every 5 ms for at most 20 s while the main looper is idle. It stops once the first
		// load has posted work, so the second request arrives while the first is still in flight.
		for (long end = System.currentTimeMillis() + 20000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end;) {
			Thread.sleep(5);
		}
		loader.loadImage(icon, server.getBaseUrl() + "/files/img/background.png?second");
		// Passes only once the icon holds a bitmap 320 pixels wide, which the test takes to be the
		// second image rather than the first.
		waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 320);
		loader.destroy();
	}

	@Test
	public void job29CarouselFiltersAndOpensTheTappedScreen() throws Exception {
		CarouselAdlScreenActivity spin = open(tap(home, "Spin"));
		RadioGroup filters = (RadioGroup) spin.findViewById(ViewIds.segmentedButtonGroup);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < filters.getChildCount(); i++) {
			names.add(((RadioButton) filters.getChildAt(i)).getText().toString());
		}
		assertEquals("[All, Read, Media]", names.toString());
		Carousel carousel = (Carousel) spin.findViewById(ViewIds.gallery);
		assertEquals(2, carousel.getAdapter().getCount());
		// Child 2 is the "Media" button. Checking it cuts the carousel from 2 items to 1, and that
		// item is then tapped.
		filters.check(filters.getChildAt(2).getId());
		assertEquals(1, carousel.getAdapter().getCount());
		carousel.performItemClick(null, 0, 0);
		assertEquals("RssFeedListActivity", screenOf(nextScreen(spin)));
	}

	@Test
	@Config(shadows = { AndroidTabHost.class, AndroidTabSpec.class, AndroidTabActivity.class, TabActivities.class })
	public void job30TabsShowOnePerPageAndShareTheirMenu() throws Exception {
		TabsAdlScreenActivity tabs = open(tap(home, "Tabs"));
		TabWidget widget = tabs.getTabHost().getTabWidget();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < widget.getTabCount(); i++) {
			labels.add(((TextView) widget.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		}
		assertEquals("[guide, news, gallery]", labels.toString());
		// Tab activities are looked up by tab id ("0", "1", "2") through the TabActivities shadow,
		// which built them when each tab was shown.
		assertEquals("WebActivity", tabs.getLocalActivityManager().getActivity("0").getClass().getSimpleName());
		RoboMenu menu = new RoboMenu(tabs);
		tabs.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(ViewIds.shareViaEmail) != null);
		assertTrue(tabs.onOptionsItemSelected(new RoboMenuItem(ViewIds.shareViaEmail)));
		// The share item chosen on the tab screen is handled by the current tab's activity, which
		// starts the chooser. So the started intent is read from tab 0's activity, not from the
		// tab screen.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(tabs.getLocalActivityManager().getActivity("0")).getNextStartedActivity().getAction());

		tabs.getTabHost().setCurrentTab(1);
		assertEquals("RssFeedListActivity", tabs.getLocalActivityManager().getActivity("1").getClass().getSimpleName());
		// The same menu object is prepared again after switching tabs. The share item must
		// therefore be removed, while other items remain.
		tabs.onPrepareOptionsMenu(menu);
		assertEquals(null, menu.findItem(ViewIds.shareViaEmail));
		assertTrue(menu.size() > 0);
		tabs.getTabHost().setCurrentTab(2);
		assertEquals("SlidesActivity", tabs.getLocalActivityManager().getActivity("2").getClass().getSimpleName());
	}

	/** Android's own TabHost, TabSpec and TabActivity (Robolectric's shadows of them add no tab views). */
	@Implements(TabHost.class)
	public static class AndroidTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class AndroidTabSpec {
	}

	@Implements(TabActivity.class)
	public static class AndroidTabActivity extends ShadowActivityGroup {
	}

	/** Builds each tab's activity as Robolectric builds activities (the platform's own start needs a running system). */
	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		/**
		 * Holds one activity per tab id for the life of this shadowed manager, so each tab's
		 * activity is built only once.
		 */
		private final Map<String, Activity> activities = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			// A repeated start with a known id returns the existing activity's window and ignores
			// the new intent.
			if (!activities.containsKey(id)) {
				// Drives the full create, start, postCreate and resume sequence, so views and
				// menus are ready when TabHost shows the returned window.
				activities.put(id, Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).create().start().postCreate(null).resume().get());
			}
			return activities.get(id).getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Returns null for any id whose tab was never shown.
			return activities.get(id);
		}
	}

	@Test
	@Config(shadows = { AndroidTabHost.class, AndroidTabSpec.class, AndroidTabActivity.class, TabActivities.class })
	public void job31SlidesShowTheirLinksAndOpenTheTarget() throws Exception {
		SlidesActivity slides = open(tap(open(tap(home, "Links")), "Slides"));
		Gallery gallery = (Gallery) slides.findViewById(ViewIds.gallery);
		// Opened from the Links grid, the slides screen shows one link. In the third tab the same
		// screen shows two, so what it shows depends on how it is opened.
		assertEquals(1, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 0, 0);
		Intent web = nextScreen(slides);
		assertEquals("WebActivity", screenOf(web));
		// Uses startsWith because the URL may carry a query after the page path.
		assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(server.getBaseUrl() + "/files/guide.html"));

		TabsAdlScreenActivity tabs = open(tap(home, "Tabs"));
		tabs.getTabHost().setCurrentTab(2);
		slides = (SlidesActivity) tabs.getLocalActivityManager().getActivity("2");
		gallery = (Gallery) slides.findViewById(ViewIds.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals("Banner", ((Link) gallery.getAdapter().getItem(0)).getTitle());
		// Position 1 is the PDF link, which goes to the downloader rather than the web screen.
		gallery.performItemClick(null, 1, 1);
		Intent pdf = nextScreen(slides);
		assertEquals("DownloadDocumentActivity", screenOf(pdf));
		assertEquals(server.getBaseUrl() + "/files/guide.pdf", pdf.getStringExtra("url"));
	}

	@Test
	public void job35NonWebItemsOpenInAnotherAppOrTheDownloader() throws Exception {
		ListAdlScreenActivity list = open(tap(home, "Library"));
		assertEquals("DownloadVideoActivity", screenOf(tapRow(list, "Video")));
		assertEquals("DownloadDocumentActivity", screenOf(tapRow(list, "Reader")));
		Intent site = tapRow(list, "Site");
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertTrue(site.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(server.getBaseUrl() + "/files/guide.html", site.getDataString());
		assertEquals("text/html", site.getType());

		// With activity checking on, Robolectric's startActivity throws when no activity resolves
		// the intent. The browsable VIEW intent then has no handler, so the app must show its
		// toast and start nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clickRow(list, "Site");
		assertEquals("Could not find a viewer that can display this item.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A geo: URL with no handler falls back to the same toast.
		AdlApp.getInstance().getViewController().openUrl(home, "geo:0,0?q=field", "Map");
		assertEquals("Could not find a viewer that can display this item.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job36WebSearchLoadsTheQuery() throws Exception {
		SearchWebActivity search = open(tap(home, "Web search"));
		WebView web = (WebView) search.findViewById(ViewIds.web);
		// Before any search, the web view holds the search page with no query.
		assertEquals(server.getBaseUrl() + "/files/search.html", shadowOf(web).getLastLoadedUrl());
		((EditText) search.findViewById(ViewIds.searchInput)).setText(" field guide ");
		search.findViewById(ViewIds.searchButton).performClick();
		// The input is trimmed and its inner space is encoded as "+", so " field guide " becomes
		// q=field+guide.
		assertEquals(server.getBaseUrl() + "/files/search.html?q=field+guide", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void job41NativeScreenOpensItsClass() throws Exception {
		// The native entry's intent names the target class directly; it is checked without being
		// started.
		assertEquals(SettingsHomeActivity.class.getName(), tap(home, "Native").getComponent().getClassName());
	}

	@Test
	public void job42NativeLinksActInTheApp() throws Exception {
		// Entries come in pairs: a native link followed by its expected result. The result is the
		// started screen's short name, or the action and data for intents without a component,
		// plus the url extra when there is one.
		String[] links = { "nav?to=news", "RssFeedListActivity", "notification", "ViewNotificationsActivity",
				"settings", "SettingsHomeActivity", "applet-selector", "SetAppletActivity", "binder", "BinderListActivity",
				"call?to=555 0100", "android.intent.action.DIAL tel:555%200100",
				"jabberCall?to=%2B1%20555&type=video", "android.intent.action.VIEW ciscojabber://call?address=%2B1+555&type=video",
				"jabberIM?to=ann", "android.intent.action.VIEW ciscojabber://goim?screenname=ann&message=",
				"web?to=" + server.getBaseUrl() + "/files/guide.html", "WebActivity " + server.getBaseUrl() + "/files/guide.html" };
		for (int i = 0; i < links.length; i += 2) {
			// Each link is opened from home and its intent is taken from the queue at once, so
			// every check sees only the intent that this link started.
			AdlApp.getInstance().getViewController().openUrl(home, "native://" + links[i], "Link");
			Intent next = shadowOf(home).getNextStartedActivity();
			String shown = next.getComponent() != null ? screenOf(next) : next.getAction() + " " + next.getDataString();
			assertEquals(links[i + 1], shown + (next.hasExtra("url") ? " " + next.getStringExtra("url") : ""));
		}
		// An alert link starts nothing and shows a toast built as "title: msg".
		AdlApp.getInstance().getViewController().openUrl(home, "native://alert?title=Hi&msg=Field", "Link");
		assertEquals("Hi: Field", ShadowToast.getTextOfLatestToast());
		AdlApp.getInstance().getViewController().openUrl(home, "native://log?msg=seen", "Link");
		// Because the queue was drained in the loop, null here shows that the log link started no
		// activity.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void job43EmailsGoToTheMailAppWithTheAppsCopy() throws Exception {
		AdlScreenLauncher vc = AdlApp.getInstance().getViewController();
		// Each expected string encodes action, MIME type, mailto data, subject and text. The
		// branches below choose the send method by a keyword that appears in only that one string.
		String[] expected = { "android.intent.action.SEND text/plain null Subject Text",
				"android.intent.action.SENDTO null mailto:ann@localhost To Ann Hello",
				"android.intent.action.SEND text/html null Html Bold", "android.intent.action.SEND text/csv null Quote See the file" };
		for (String e : expected) {
			if (e.contains("Subject")) {
				vc.sendEmail(home, "Subject", "Text", null);
			} else if (e.contains("Ann")) {
				vc.sendEmailTo(home, "ann@localhost", "To Ann", "Hello", null);
			} else if (e.contains("Html")) {
				vc.sendHtmlEmail(home, "Html", "<b>Bold</b>", null);
			} else {
				vc.sendEmailWithAttachment(home, "Quote", "See the file", "quote.csv", "text/csv", "a,b\n1,2\n", null);
			}
			Intent chooser = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// Every send method wraps the mail in a chooser, so the mail itself is read from the
			// chooser's EXTRA_INTENT.
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			// Only SENDTO carries data. It is printed as "mailto:" plus the scheme-specific part,
			// and as null for the SEND variants.
			assertEquals(e, mail.getAction() + " " + mail.getType() + " " + (mail.getData() == null ? null : "mailto:" + mail.getData().getSchemeSpecificPart()) + " "
					+ mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
			// All four methods add the same single CC address, whatever the recipient.
			assertEquals("[admin@localhost]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_CC)));
			if (e.contains("Quote")) {
				Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
				// The attachment is written to a file in a directory named Attachments, and its
				// bytes must read back unchanged as UTF-8.
				assertEquals("Attachments", new File(file.getPath()).getParentFile().getName());
				assertEquals("a,b\n1,2\n", new String(Files.readAllBytes(new File(file.getPath()).toPath()), "UTF-8"));
			}
		}
	}

	@Test
	public void job44ErrorScreenShowsWhyAScreenCannotOpen() throws Exception {
		// The Archive row cannot open its screen, so the list starts the error screen instead.
		Intent error = tapRow(open(tap(home, "Library")), "Archive");
		assertEquals("ErrorActivity", screenOf(error));
		ErrorActivity screen = open(error);
		String shown = ((TextView) screen.findViewById(ViewIds.error_message)).getText().toString();
		assertTrue(shown, shown.contains("archive"));
	}

	@Test
	public void job38DynamicListTargetsOpenTheirScreens() throws Exception {
		final DynListActivity list = open(tap(home, "Shortcuts"));
		final ListView rows = (ListView) list.findViewById(android.R.id.list);
		// The dynamic list fills its adapter asynchronously. Rows are tapped only once all 10 are
		// present.
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10);
		String[] expected = { "WebActivity " + server.getBaseUrl() + "/files/guide.html?account=demo&app=Field", "RssFeedListActivity",
				"DynListActivity", "RssFeedListActivity", "ViewNotificationsActivity", null, "SettingsHomeActivity",
				"SetAppletActivity", "BinderListActivity", null };
		for (int i = 0; i < expected.length; i++) {
			rows.performItemClick(null, i, i);
			Intent next = shadowOf(list).getNextStartedActivity();
			String shown = next == null ? null : screenOf(next) + (next.hasExtra("url") ? " " + next.getStringExtra("url") : "");
			// Only the prefix of the shown text, up to the expected length, is compared, so extra
			// query parameters after the expected part are ignored. A null on either side is
			// compared as a whole.
			assertEquals(expected[i], shown == null || expected[i] == null ? shown : shown.substring(0, Math.min(shown.length(), expected[i].length())));
		}
	}

	@Test
	public void job39PhotoIsTakenUploadedAndItsTargetOpened() throws Exception {
		// Registers MediaStandIn under the "media" authority that the capture flow calls.
		Robolectric.setupContentProvider(MediaStandIn.class, "media");
		// The camera screen sends the capture intent only when the device reports a camera.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		CameraActivity camera = open(tap(home, "Camera"));
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		byte[] photo = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9 };
		// Writes the bytes to the path that MediaStandIn recorded. This relies on the camera
		// screen having called the provider while opening, since scanned is otherwise null.
		Files.write(new File(MediaStandIn.scanned).toPath(), photo);
		// Delivers a successful capture with no data, so the screen must find the photo through
		// the file it prepared.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

		Intent web = nextScreen(camera);
		assertEquals("WebActivity", screenOf(web));
		String url = web.getStringExtra("url");
		// The stored file's id is 1, and the account and app parameters are appended to the
		// storage URL.
		assertTrue(url, url.startsWith(server.getBaseUrl() + "/storage/file?id=1&account=demo&app=Field"));
		InputStream stored = new URL(url).openStream();
		// The file fetched back from the server must match the bytes written, byte for byte.
		assertEquals(Arrays.toString(photo), Arrays.toString(readAll(stored)));
		stored.close();
	}

	/** The device's media provider, as far as the capture intent needs it: it records the file that it is asked to scan. */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * Static, so the test can read the path without an instance. It is set by call and never
		 * reset between tests.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Records the path passed as arg and answers with a media content Uri whose id is 1,
			// whatever method was called.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining provider operations are not exercised. They return null or 0.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Reads one byte at a time until read returns -1. The stream is left open for the caller to
	 * close.
	 */
	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0;) {
			out.write(c);
		}
		return out.toByteArray();
	}

	/** Taps the row of the list screen that shows the screen named, and returns the screen it starts. */
	private static Intent tapRow(ListAdlScreenActivity list, String name) throws Exception {
		// Leaves the list's started intent to nextScreen.
		clickRow(list, name);
		return nextScreen(list);
	}

	/** Taps the row of the list screen that shows the screen named. */
	private static void clickRow(ListAdlScreenActivity list, String name) {
		ListView rows = list.getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object row = rows.getAdapter().getItem(i);
			// Rows that are not ScreenTarget are skipped, and the first row whose screen name
			// matches is clicked.
			if (row instanceof ScreenTarget && ((ScreenTarget) row).getScreen().getName().equals(name)) {
				rows.performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test when no row has that name.
		throw new AssertionError("no row " + name);
	}
}
