/*
 * Walks one dynamic list of the Field applet through the test server. The first open fetches it
 * with the device's parameters, and a second open uses the cached copy until Refresh is chosen. A
 * row leading to a list that is not cacheable is fetched on every open, and a search intent goes
 * to the applet's global search URL. Counting GET lines in server.requests by path is how the test
 * tells a cached open from a fetch.
 */
package com.dalralia.android.common.adl.ui.activity;

import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 37: the Field applet's dynamic list loads with the device's parameters, is kept in the cache unless it says
 * "cacheable": false, refreshes from the server and hands a query to the applet's global search.
 */
@RunWith(RobolectricTestRunner.class)
public class DynListJobsTest extends OnFieldHome {
	private int requestsTo(String path) {
		int n = 0;
		// Copying to an array first gives a snapshot, since the server keeps adding requests from
		// its own thread.
		for (String r : server.requests.toArray(new String[0])) {
			// Only the start of the request line is compared, so the path followed by any query
			// counts.
			n += r.startsWith("GET " + path) ? 1 : 0;
		}
		return n;
	}

	private DynListActivity openLoaded(Intent intent) throws Exception {
		final DynListActivity list = open(intent);
		// Loading is asynchronous, so the list is returned only once its adapter has at least one
		// row.
		waitUntil(() -> list.getListView().getAdapter().getCount() > 0);
		return list;
	}

	private static int row(ListView rows, String text) throws Exception {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Rows are JSON objects; a missing content_html reads as an empty string and never
			// matches a non-empty prefix.
			if (((JSONObject) rows.getAdapter().getItem(i)).optString("content_html").startsWith(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void job37DynamicListLoadsWithParametersCachesRefreshesAndSearches() throws Exception {
		Intent feed = ScreenFlow.startScreen(home, "Feed");
		DynListActivity list = openLoaded(feed);
		String mobile = AdlApp.getInstance().getPrefs().getString("mobile", null);
		// The first load sends account, app, applet, mobile, email, device type and a tablet flag
		// as query parameters.
		assertTrue(server.requests.toString(), server.requests.contains("GET /files/dynlist.json?account=demo&app=Field"
				+ "&applet=Field+Tools&mobile=" + mobile + "&email=&device_type=android&is_tablet=0"));
		assertEquals(3, list.adapter.countItemsOfType(1));

		// opened again: the cached copy; Refresh asks the server again
		list = openLoaded(feed);
		// The second open was served from cache, so the count stays at one.
		assertEquals(1, requestsTo("/files/dynlist.json"));
		assertTrue(shadowOf(list).clickMenuItem(ViewIds.menu_refresh));
		waitUntil(() -> requestsTo("/files/dynlist.json") == 2);

		// a list that says "cacheable": false is fetched each time it opens
		ListView rows = list.getListView();
		int live = row(rows, "Open orders");
		rows.performItemClick(null, live, live);
		Intent orders = nextScreen(list);
		DynListActivity ordersList = openLoaded(orders);
		assertEquals(2, ordersList.adapter.countItemsOfType(1));
		openLoaded(orders);
		// The live list was requested once per open, so two opens give two requests.
		assertEquals(2, requestsTo("/files/dynlist-live.json"));

		// a query goes to the applet's global search
		list.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "price"));
		// The host is stripped from the applet's search URL so it can match request lines, which
		// carry only path and query; the query text is appended right after it.
		String search = AdlApp.getInstance().getCurrentApplet().getValue("global-search-url").replaceAll("^http://[^/]+", "");
		waitUntil(() -> requestsTo(search + "price") == 1);
	}
}
