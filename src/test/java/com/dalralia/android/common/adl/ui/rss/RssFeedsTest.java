/*
 * Opens the feed screens from Home and checks grouped RSS, search, paging through a form, a JSON
 * feed, an Atom feed, offline reuse of the last load, date parsing under a German locale, and each
 * item action (view, details, download, share, binder). The rows helper renders each adapter row
 * by its view type, giving the reference list used by every assertion and by the position lookups.
 * menu simulates a long press and an entry tap by handing onContextItemSelected a menu item whose
 * info points at the row's position. Searches go straight to onNewIntent. Intents that a screen
 * starts are read with nextScreen, and screens are started with open.
 */
package com.dalralia.android.common.adl.ui.rss;

import static com.dalralia.android.common.adl.ui.activity.ScreenFlow.startScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.ScreenFlow;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.autoform.AutoFormActivity;
import com.dalralia.android.common.adl.ui.download.DownloadDocumentActivity;
import com.dalralia.android.common.adl.ui.download.DownloadStorage;
import com.dalralia.android.common.adl.ui.download.DownloadVideoActivity;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.feed.FeedItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The feed jobs (46-51), from Home of the stand-in's Field Tools applet behind the licence: its Catalog feed (RSS
 * grouped by category, items linking to a PDF, a video, an audio file), Catalog pages (the same feed paged through
 * a form), Updates (a JSON feed) and Bulletin (an Atom feed).
 */
@RunWith(RobolectricTestRunner.class)
public class RssFeedsTest extends OnFieldHome {
	/** Waits for the feed to load and returns its rows as shown: titles, [category] headers, the "more" row's text. */
	static List<String> rows(final RssFeedListActivity feed) throws Exception {
		// Returns as soon as rows exist or the error view is visible, so a failed load can't hang
		// the wait.
		waitUntil(() -> feed.feedAdapter.getCount() > 0 || feed.findViewById(ViewIds.error).getVisibility() == View.VISIBLE);
		// Fails on a visible error and puts the error text in the message, so a load failure shows
		// its cause instead of an empty list.
		assertEquals("error: " + ((TextView) feed.findViewById(ViewIds.error_message)).getText(), View.GONE,
				feed.findViewById(ViewIds.error).getVisibility());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < feed.feedAdapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			View row = feed.feedAdapter.getView(i, null, feed.getListView());
			int type = feed.feedAdapter.getItemViewType(i);
			// View type 0 is a category header, shown as "[title]"; type 1 is an item, shown by
			// its title; any other type is the paging row, shown by its page info, e.g. "Total: 7,
			// Remaining: 4".
			rows.add(type == 0 ? "[" + text(row, ViewIds.categoryTitleText) + "]" : text(row, type == 1 ? ViewIds.title : ViewIds.pageInfo));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int position(RssFeedListActivity feed, String title) throws Exception {
		return rows(feed).indexOf(title);
	}

	/** Picks the context menu entry for the row of that title, as a long press and a tap on the entry do. */
	public static boolean menu(RssFeedListActivity feed, String title, int entry) throws Exception {
		// The position comes from the same rows rendering, so titles carry any marker the list
		// shows.
		final int position = position(feed, title);
		assertTrue(title, position >= 0);
		return feed.onContextItemSelected(new RoboMenuItem(entry) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				// The list view is null, so the screen must find the item from the position alone.
				return new AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	/** The context menu of the row of that title: its visible entries' titles. */
	static List<String> menuEntries(RssFeedListActivity feed, String title) throws Exception {
		return ScreenFlow.visibleTitles(ScreenFlow.contextMenu(feed, position(feed, title)));
	}

	private static void search(RssFeedListActivity feed, String query) {
		// Calls onNewIntent directly with a search intent, the same way a search reaches a running
		// screen.
		feed.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
	}

	@Test
	public void job46BrowseFeedsGroupedSearchedPagedAndOffline() throws Exception {
		RssFeedListActivity catalog = open(startScreen(home, "Catalog feed"));
		assertEquals("Catalog feed", catalog.getTitle().toString());
		assertEquals("[About the catalog, [Documents], Price guide, Field manual, [Media], Product video, Sales podcast]",
				rows(catalog).toString());
		search(catalog, "interview");
		// The match keeps its category header, yet the count line counts one result, so headers
		// are not counted.
		assertEquals("[[Media], Sales podcast]", rows(catalog).toString());
		assertEquals("1 results for \"interview\"", ((TextView) catalog.findViewById(ViewIds.searchResultText)).getText().toString());

		// Paged by the form's maxrows (2): each "more" shows two more items, headers included in the rows.
		AutoFormActivity form = open(startScreen(home, "Catalog pages"));
		form.findViewById(ViewIds.submitButton).performClick();
		RssFeedListActivity pages = open(nextScreen(form));
		// Total counts every row, headers included (7). Three rows are shown, so 4 remain, and the
		// paging row sits at position 3.
		assertEquals("[About the catalog, [Documents], Price guide, Total: 7, Remaining: 4]", rows(pages).toString());
		pages.getListView().performItemClick(null, 3, 3);
		// After one "more", six rows are shown, so 7 minus 6 leaves 1, and the paging row moves to
		// position 6.
		assertEquals("[About the catalog, [Documents], Price guide, Field manual, [Media], Product video, Total: 7, Remaining: 1]",
				rows(pages).toString());
		pages.getListView().performItemClick(null, 6, 6);
		// Once every row is shown, the paging row is gone.
		assertEquals("[About the catalog, [Documents], Price guide, Field manual, [Media], Product video, Sales podcast]",
				rows(pages).toString());

		// JSON: hidden items left out, an item without a time still shown, a link taken from the end of the message.
		RssFeedListActivity updates = open(startScreen(home, "Updates"));
		assertEquals("[Quarter results, Call the sales desk, Team meeting]", rows(updates).toString());
		// Item 2's link is taken from the end of its message text.
		assertEquals(server.getBaseUrl() + "/files/guide.pdf", ((RssFeedAdapterItem) updates.feedAdapter.getItem(2)).getItem().getLink());
		// Item 1 has no time, so its date is null, yet the item is still listed.
		assertNull(((RssFeedAdapterItem) updates.feedAdapter.getItem(1)).getItem().getDate());

		// Offline: the copy of the last load, with a notice.
		server.stop();
		RssFeedListActivity offline = open(startScreen(home, "Catalog feed"));
		// The same seven rows come back because the earlier load in this test stored the copy now
		// shown.
		assertEquals(7, rows(offline).size());
		assertEquals("No network. Loading the cached content.", ShadowToast.getTextOfLatestToast());
	}

	/** On a German device the feed's English day and month names still read: each item of the Catalog feed keeps its date. */
	@Test
	@Config(qualifiers = "de-rDE")
	public void job46BrowseAFeedOnAGermanDeviceWithItsDates() throws Exception {
		// Checks that the qualifier really set the default locale, otherwise the test would prove
		// nothing about German devices.
		assertEquals(Locale.GERMANY, Locale.getDefault());
		RssFeedListActivity catalog = open(startScreen(home, "Catalog feed"));
		assertEquals(7, rows(catalog).size());
		List<String> dates = new ArrayList<String>();
		for (int i = 0; i < catalog.feedAdapter.getCount(); i++) {
			FeedItem item = ((RssFeedAdapterItem) catalog.feedAdapter.getItem(i)).getItem();
			// Header rows carry no feed item, so only the five items of the seven rows give dates.
			if (item != null) {
				// Falls back to the raw date text when parsing gave no date, so a parse failure
				// shows the text in the assertion message.
				dates.add(item.getTitle() + " " + (item.getDate() == null ? item.getDateText() : item.getDate().toInstant()));
			}
		}
		assertEquals("[About the catalog 2026-12-04T09:00:00Z, Price guide 2026-12-03T09:00:00Z, Field manual 2026-12-01T09:00:00Z, "
				+ "Product video 2026-12-02T09:00:00Z, Sales podcast 2026-11-30T09:00:00Z]", dates.toString());
	}

	@Test
	public void job47OpenFeedItemsOfEachKindBehindTheLicence() throws Exception {
		RssFeedListActivity updates = open(startScreen(home, "Updates"));
		// onContextItemSelected returns true when the screen handled the entry.
		assertTrue(menu(updates, "Quarter results", ViewIds.menu_view));
		Intent web = nextScreen(updates);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// An HTML link opens the web screen with the full url, anchor included.
		assertEquals(server.getBaseUrl() + "/files/guide.html#results", web.getStringExtra("url"));
		menu(updates, "Call the sales desk", ViewIds.menu_view);
		Intent dial = nextScreen(updates);
		// A tel: link starts a dial intent directly instead of a web screen.
		assertEquals("tel:+15550100", dial.getDataString());

		RssFeedListActivity catalog = open(startScreen(home, "Catalog feed"));
		menu(catalog, "Price guide", ViewIds.menu_view);
		// A PDF link leads to the document download screen.
		assertEquals(DownloadDocumentActivity.class.getName(), nextScreen(catalog).getComponent().getClassName());

		// Atom: an entry's link without rel is its alternate link, the one that opens.
		RssFeedListActivity bulletin = open(startScreen(home, "Bulletin"));
		menu(bulletin, "Road show", ViewIds.menu_view);
		web = nextScreen(bulletin);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "/files/guide.html#bulletin", web.getStringExtra("url"));

		// Without a licence only the item marked for full access opens.
		AdlApp.getInstance().setLicenseValid(false);
		menu(catalog, "Field manual", ViewIds.menu_view);
		// With the licence off, a restricted item starts nothing at all.
		assertNull(shadowOf(catalog).getNextStartedActivity());
		menu(catalog, "About the catalog", ViewIds.menu_view);
		assertEquals(server.getBaseUrl() + "/files/guide.html#catalog", nextScreen(catalog).getStringExtra("url"));
	}

	@Test
	public void job48ViewFeedItemDetails() throws Exception {
		RssFeedListActivity updates = open(startScreen(home, "Updates"));
		menu(updates, "Quarter results", ViewIds.menu_info);
		// The info entry starts the details screen, which open then runs.
		ViewRssFeedItemActivity details = open(nextScreen(updates));
		assertEquals("Quarter results", text(details.getWindow().getDecorView(), ViewIds.title));
		assertEquals("Sales office", text(details.getWindow().getDecorView(), ViewIds.author));
		assertTrue(text(details.getWindow().getDecorView(), ViewIds.pubDate).contains("2026"));
		assertEquals(View.VISIBLE, details.findViewById(ViewIds.description).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(ViewIds.viewItemButton).getVisibility());
		// An item that only links to a page offers View but no download button.
		assertEquals(View.GONE, details.findViewById(ViewIds.downloadItemButton).getVisibility());

		RssFeedListActivity catalog = open(startScreen(home, "Catalog feed"));
		menu(catalog, "Product video", ViewIds.menu_info);
		details = open(nextScreen(catalog));
		assertEquals(View.VISIBLE, details.findViewById(ViewIds.viewItemButton).getVisibility());
		// A video item also offers a download, labelled for downloading and then viewing.
		assertEquals("Download and View", text(details.getWindow().getDecorView(), ViewIds.downloadItemButton));
	}

	@Test
	public void job49DownloadPlayAndDeleteTheCopyOfAnItem() throws Exception {
		RssFeedListActivity catalog = open(startScreen(home, "Catalog feed"));
		assertTrue(menuEntries(catalog, "Product video").contains("Download and View"));
		menu(catalog, "Product video", ViewIds.menu_download);
		DownloadVideoActivity download = open(nextScreen(catalog));
		// DownloadStorage maps the item's URL to the local file that the download writes.
		final File copy = DownloadStorage.getInstance().getDownloadFile(server.getBaseUrl() + "/files/video.mp4");
		waitUntil(() -> copy.isFile());
		// The copy must match the served file's length on disk, so a partial download fails here.
		assertEquals(new File("stubs/data/files/video.mp4").length(), copy.length());
		// Once the copy is complete, the download screen starts a VIEW intent on it.
		assertEquals(Intent.ACTION_VIEW, nextScreen(download).getAction());

		// onResume makes the list pick up the new copy, and downloaded items are then prefixed
		// with the down-pointing triangle.
		catalog.onResume();
		assertTrue(rows(catalog).contains("\u25BC Product video"));
		// For a downloaded item, the same download entry is labelled to view the copy instead.
		assertTrue(menuEntries(catalog, "\u25BC Product video").contains("View Downloaded Copy"));
		menu(catalog, "\u25BC Product video", ViewIds.menu_download);
		// The screen started by the download entry in turn starts a view of the local file's URI.
		assertEquals(android.net.Uri.fromFile(copy), nextScreen(open(nextScreen(catalog))).getData());
		menu(catalog, "\u25BC Product video", ViewIds.menu_deleteDownloaded);
		// Deleting removes the file, and the title loses its marker.
		assertFalse(copy.exists());
		assertTrue(rows(catalog).contains("Product video"));
	}

	@Test
	public void job50ShareFeedItems() throws Exception {
		RssFeedListActivity catalog = open(startScreen(home, "Catalog feed"));
		String link = server.getBaseUrl() + "/files/guide.html#manual";
		menu(catalog, "Field manual", ViewIds.menu_shareViaEmail);
		// The mail intent comes wrapped in EXTRA_INTENT, carrying the title as subject and the
		// link in the text.
		Intent mail = nextScreen(catalog).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Field manual", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Please click on the following link to view.\n" + link, mail.getStringExtra(Intent.EXTRA_TEXT));
		menu(catalog, "Field manual", ViewIds.menu_shareViaFacebook);
		// The shared link is URL-encoded with UTF-8 and must appear encoded at the end of the
		// share url.
		assertTrue(nextScreen(catalog).getStringExtra("url").endsWith("sharer.php?u=" + java.net.URLEncoder.encode(link, "UTF-8")));
		menu(catalog, "Field manual", ViewIds.menu_shareViaTwitter);
		assertTrue(nextScreen(catalog).getStringExtra("url").contains("text=Field+manual&url=" + java.net.URLEncoder.encode(link, "UTF-8")));
		// The share click is reported to the server in the background, so the test waits until it
		// is logged.
		waitUntil(() -> server.clicks.toString().contains("action=twitter&element=Field+manual"));
	}

	@Test
	public void job51AddFeedItemsToTheBinder() throws Exception {
		RssFeedListActivity catalog = open(startScreen(home, "Catalog feed"));
		assertTrue(menuEntries(catalog, "Price guide").contains("Add to binder"));
		menu(catalog, "Price guide", ViewIds.menu_addToBinder);
		// The toast confirms the add. The binder is saved in the prefs as a JSON array, in the
		// order the items were added.
		assertEquals("Successfully Added", ShadowToast.getTextOfLatestToast());
		menu(catalog, "Sales podcast", ViewIds.menu_addToBinder);
		JSONArray binder = new JSONArray(AdlApp.getInstance().getPrefs().getString("binderJSON", null));
		assertEquals(2, binder.length());
		assertEquals("Price guide", binder.getJSONObject(0).getString("title"));
		assertEquals(server.getBaseUrl() + "/files/audio.mp3", binder.getJSONObject(1).getString("link"));
	}
}
