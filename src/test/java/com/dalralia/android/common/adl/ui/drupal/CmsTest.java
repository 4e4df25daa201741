/*
 * Walks the CMS screens: the content types, the node list of one type, and a node's details, all
 * backed by XML-RPC calls to the server. Request counts come from server.requests by matching the
 * methodName element, so the tests can tell a kept list from a refresh and check that a vote is
 * sent once. titles waits for the adapter's nodes, stats renders a row to read its counts line,
 * and menu calls the context handler and then drains the main looper, so toasts and started
 * screens exist before the next check.
 */
package com.dalralia.android.common.adl.ui.drupal;

import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.ScreenFlow;
import com.dalralia.android.common.adl.ui.init.InitFlow;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;
import com.dalralia.android.common.adl.ui.web.WebActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The CMS jobs (64-67), from Home of the stand-in's Field Tools applet behind the licence: its CMS screen (content
 * types News and Guides) against the stand-in's XML-RPC services.
 */
@RunWith(RobolectricTestRunner.class)
public class CmsTest extends OnFieldHome {
	@Test
	public void job64BrowsesContentByType() throws Exception {
		DrupalActivity types = open(ScreenFlow.tap(home, "CMS"));
		assertTrue(ScreenFlow.texts(types).containsAll(Arrays.asList("News", "Guides")));
		Intent next = ScreenFlow.tap(types, "Guides");
		// The type's id travels as the contentTid extra, and the list it opens shows only that
		// type's nodes.
		assertEquals("2", next.getStringExtra("contentTid"));
		assertEquals(Arrays.asList("Switch 24 quick start", "Wireless set-up guide"), titles(open(next)));
	}

	@Test
	public void job65ListsSortsSearchesAndRefreshesNodes() throws Exception {
		DrupalNodeListActivity news = openNews();
		// This is the order before any sort option is picked.
		assertEquals(Arrays.asList("Trade fair dates", "Price changes", "Router 100 launch"), titles(news));
		Spinner sort = (Spinner) news.findViewById(ViewIds.sortBy);
		sort.setSelection(0);
		// Option 0 sorts the same three nodes by title from A to Z. Options 1 and 2 below give two
		// other orders.
		assertEquals(Arrays.asList("Price changes", "Router 100 launch", "Trade fair dates"), titles(news));
		sort.setSelection(1);
		assertEquals(Arrays.asList("Trade fair dates", "Router 100 launch", "Price changes"), titles(news));
		sort.setSelection(2);
		assertEquals(Arrays.asList("Router 100 launch", "Trade fair dates", "Price changes"), titles(news));

		news.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "quarter"));
		assertEquals(Arrays.asList("Price changes"), titles(news));
		assertEquals("1 results for \"quarter\"", ((TextView) news.findViewById(ViewIds.searchResultText)).getText().toString());

		// a list opened again is the one kept; Refresh asks the server again
		int asked = selects();
		assertEquals(3, titles(openNews()).size());
		// Opening the list again must send no taxonomy.selectNodes call, so the nodes come from
		// the list already kept.
		assertEquals(asked, selects());
		news.onOptionsItemSelected(new RoboMenuItem(ViewIds.menu_refresh));
		// The refresh runs in the background, so the count is polled until it rises by one.
		waitUntil(() -> selects() == asked + 1);
	}

	@Test
	public void job66OpensRatesOnceAndFilesANode() throws Exception {
		DrupalNodeListActivity news = openNews();
		// The row is looked up by title, so the menu calls below target this node whatever the
		// order.
		int router = titles(news).indexOf("Router 100 launch");
		assertEquals("(2 ratings) 12 views", stats(news, router));

		// View opens the node's page in WebActivity and also sends a page-view call. That raises
		// the row's count from 12 to 13 views.
		menu(news, router, ViewIds.menu_view);
		Intent page = InitFlow.nextScreen(news);
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.getBaseUrl() + "/files/guide.html", page.getStringExtra("url"));
		assertEquals("(2 ratings) 13 views", stats(news, router));
		assertTrue(server.requests.toString().contains("votingapi.setPageViews"));

		menu(news, router, ViewIds.menu_rate);
		Dialog rating = ShadowDialog.getLatestDialog();
		((RatingBar) rating.findViewById(ViewIds.ratingBar)).setRating(4);
		rating.findViewById(ViewIds.submitButton).performClick();
		// The toast is the sign that the vote was accepted. The row then shows 3 ratings instead
		// of 2.
		waitUntil(() -> "Your rating has been accepted.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("(3 ratings) 13 views", stats(news, router));
		menu(news, router, ViewIds.menu_rate);
		// A second rate attempt is refused with a toast, and count shows setVote was sent only
		// once.
		assertEquals("You have already posted a rating for this content", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("votingapi.setVote"));

		menu(news, router, ViewIds.menu_addToBinder);
		assertEquals("Successfully Added", ShadowToast.getTextOfLatestToast());
		// Adding to the binder writes into the binderJSON preference, where the node's title must
		// appear.
		assertTrue(AdlApp.getInstance().getPrefs().getString("binderJSON", "").contains("\"title\":\"Router 100 launch\""));
	}

	@Test
	public void job67ReadsANodesDetails() throws Exception {
		DrupalNodeListActivity news = openNews();
		menu(news, titles(news).indexOf("Router 100 launch"), ViewIds.menu_info);
		// The details screen's title and texts must show the node's title, body, publish time and
		// counts.
		ViewDrupalNodeActivity details = open(shadowOf(news).getNextStartedActivity());
		assertEquals("Router 100 launch", details.getTitle().toString());
		assertTrue(ScreenFlow.texts(details).toString(), ScreenFlow.texts(details).containsAll(Arrays.asList("Router 100 launch",
				"The new small office router is out", "Published: Dec 1, 2025, 9:00 AM", "(2 ratings) 12 views")));
	}

	private DrupalNodeListActivity openNews() throws Exception {
		// Opens CMS from home, then taps News on that screen. Every call starts a new list screen,
		// which is how job65 shows that a kept list is reused.
		return open(ScreenFlow.tap(open(ScreenFlow.tap(home, "CMS")), "News"));
	}

	private int selects() {
		return count("taxonomy.selectNodes");
	}

	private int count(String method) {
		int n = 0;
		for (String r : new ArrayList<String>(server.requests)) {
			// Matches the whole methodName element, tags included, so a longer method name that
			// begins with this one is not counted.
			if (r.contains("<methodName>" + method + "</methodName>")) n++;
		}
		return n;
	}

	/** Waits for the nodes to load and returns their titles as listed. */
	private static List<String> titles(final DrupalNodeListActivity list) throws Exception {
		// Waits on getAllNodes rather than on the count, so a loaded but empty list also ends the
		// wait. An error panel ends it too, and the next line then fails with its message.
		waitUntil(() -> list.adapter.getAllNodes() != null || list.findViewById(ViewIds.error).isShown());
		assertTrue(((TextView) list.findViewById(ViewIds.error_message)).getText().toString(), list.adapter.getAllNodes() != null);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.adapter.getCount(); i++) {
			titles.add(((DrupalNode) list.adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	private static String stats(DrupalNodeListActivity list, int position) {
		// Builds the row view with no recycled view, so the counts line reflects the adapter's
		// current data.
		return ((TextView) list.adapter.getView(position, null, list.getListView()).findViewById(ViewIds.stats)).getText().toString();
	}

	/** Picks the context menu entry for the row, as a tap on the row and on the entry do. */
	private static void menu(DrupalNodeListActivity list, final int position, int entry) throws Exception {
		assertTrue(list.onContextItemSelected(new RoboMenuItem(entry) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, position, position);
			}
		}));
		// The handler must report the item handled. Draining the main looper runs the work the
		// action posted, such as toasts, dialogs and started screens, before the caller checks it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
