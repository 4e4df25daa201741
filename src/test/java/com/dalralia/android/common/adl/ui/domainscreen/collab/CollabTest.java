/*
 * Exercises the Collaborate list and document screens, reached from the home screen that
 * OnFieldHome prepares. titles waits for the adapter to fill and reads each item's title. lists
 * counts the list requests in server.requests, and that count is how the tests tell a list fetched
 * again from the one kept.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.ScreenFlow;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The collaboration jobs (75, 76), from Home of the stand-in's Field Tools applet behind the licence: its Collaborate
 * screen against the stand-in's collaboration service.
 */
@RunWith(RobolectricTestRunner.class)
public class CollabTest extends OnFieldHome {
	@Test
	public void job75BrowsesFoldersSearchesSortsRefreshesAndWorksOffline() throws Exception {
		CollabListActivity top = open(ScreenFlow.tap(home, "Collaborate"));
		assertEquals(Arrays.asList("Projects", "Price list", "Launch plans"), titles(top));
		((Spinner) top.findViewById(ViewIds.sortBy)).setSelection(0);
		assertEquals(Arrays.asList("Projects", "Launch plans", "Price list"), titles(top));
		// A search intent delivered to the open list narrows it to the one item matching "quarter"
		// and shows the count line.
		top.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "quarter"));
		assertEquals(Arrays.asList("Price list"), titles(top));
		assertEquals("1 results for \"quarter\"", ((TextView) top.findViewById(ViewIds.searchResultText)).getText().toString());

		// An intent with no action clears the search, so the full list is back before the first
		// row is tapped.
		top.onNewIntent(new Intent());
		top.getListView().performItemClick(null, 0, 0);
		Intent folder = shadowOf(top).getNextStartedActivity();
		// The folder id travels as the "folder" extra. Opening that intent lists the folder's own
		// items.
		assertEquals("f1", folder.getStringExtra("folder"));
		assertEquals(Arrays.asList("Archive", "Project plan"), titles(open(folder)));

		// online, a list opened again and Refresh ask the server again; offline, the list kept is shown
		int asked = lists();
		// Opening the top list again from home while online must add exactly one list request.
		titles(open(ScreenFlow.tap(home, "Collaborate")));
		assertEquals(asked + 1, lists());
		top.onOptionsItemSelected(new RoboMenuItem(ViewIds.menu_refresh));
		// Refresh's request is polled for rather than counted at once, because the count only
		// rises when the reload's request reaches the server.
		waitUntil(() -> lists() == asked + 2);
		ConnectivityManager cm = (ConnectivityManager) AdlApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device is offline. Reopening the folder must then show the
		// kept items and add no list request.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(Arrays.asList("Archive", "Project plan"), titles(open(folder)));
		assertEquals(asked + 2, lists());
	}

	@Test
	public void job76ReadsADocument() throws Exception {
		CollabListActivity top = open(ScreenFlow.tap(home, "Collaborate"));
		// The row is found by title, so the tap does not depend on the sort order.
		top.getListView().performItemClick(null, titles(top).indexOf("Price list"), 0);
		CollabViewContentActivity document = open(shadowOf(top).getNextStartedActivity());
		// The wait also ends when the error panel shows. A failed read then fails at the next
		// assertion, which prints the screen's texts.
		waitUntil(() -> ScreenFlow.texts(document).contains("Ann Lee") || document.findViewById(ViewIds.error).isShown());
		assertTrue(ScreenFlow.texts(document).toString(), ScreenFlow.texts(document).containsAll(
				Arrays.asList("Price list", "Ann Lee", "(2 ratings) 10 views")));
		assertTrue(server.requests.toString().contains("action=readContent"));
	}

	private int lists() {
		int n = 0;
		// Copies the log before looping, so requests added by a running task cannot disturb the
		// iteration.
		for (String r : new ArrayList<String>(server.requests)) {
			if (r.startsWith("POST /collab action=list")) n++;
		}
		return n;
	}

	/** Waits for the items to load and returns their titles as listed. */
	private static List<String> titles(final CollabListActivity list) throws Exception {
		// An empty adapter counts as not loaded, so the wait ends only on items or an error. The
		// next line fails with the error text in the error case.
		waitUntil(() -> list.adapter.getCount() > 0 || list.findViewById(ViewIds.error).isShown());
		assertTrue(((TextView) list.findViewById(ViewIds.error_message)).getText().toString(), list.adapter.getCount() > 0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.adapter.getCount(); i++) {
			titles.add(((JSONObject) list.adapter.getItem(i)).optString("title"));
		}
		return titles;
	}
}
