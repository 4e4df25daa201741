/*
 * Tests the binder screen from the Field Tools Home. Items are added through the Catalog feed's
 * context menu, then viewed, searched, downloaded, deleted, saved to and reloaded from the stub
 * server, and mailed. rows reads the list by checking which of four views each row shows, so
 * section headers and "No items" placeholders sit in the same list as item titles; menu and
 * menuEntries find a row by that text. saved reads the binderJSON property that the server stores
 * on the user's contact. Unsaved items are checked through the binderJSON preference. Because add
 * opens the catalog screen, tests open the binder again after adding.
 */
package com.dalralia.android.common.adl.ui.binder;

import static com.dalralia.android.common.adl.ui.activity.ScreenFlow.startScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.ScreenFlow;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.download.DownloadDocumentActivity;
import com.dalralia.android.common.adl.ui.download.DownloadStorage;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedsTest;
import com.dalralia.android.common.adl.ui.web.WebActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

/**
 * The binder jobs (52-56), from Home of the stand-in's Field Tools applet behind the licence; items come from its
 * Catalog feed's "Add to binder", and the saved list lives in the user's data on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderTest extends OnFieldHome {
	/** Adds the Catalog feed's items of those titles to the binder, as the feed's menu does. */
	private void add(String... titles) throws Exception {
		// Opens the feed once, then runs its add entry for each title in turn.
		RssFeedListActivity catalog = open(startScreen(home, "Catalog feed"));
		for (String title : titles) {
			RssFeedsTest.menu(catalog, title, ViewIds.menu_addToBinder);
		}
	}

	/** The rows shown: section titles, item titles, "No items". */
	private static List<String> rows(BinderListActivity binder) {
		// Builds each row fresh and adds the text of every visible view among the four; for an
		// item the text comes from its title view. An empty binder gives "[Server items, No items,
		// Saved items, No items]".
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < binder.adapter.getCount(); i++) {
			View row = binder.adapter.getView(i, null, binder.getListView());
			for (int id : new int[] { ViewIds.serverItemsTitle, ViewIds.localItemsTitle, ViewIds.binderItem, ViewIds.emptyItem }) {
				if (row.findViewById(id).getVisibility() == View.VISIBLE) {
					rows.add(((TextView) row.findViewById(id == ViewIds.binderItem ? ViewIds.title : id)).getText().toString());
				}
			}
		}
		return rows;
	}

	private static boolean menu(BinderListActivity binder, String title, int entry) {
		// The index in rows is used as the adapter position, which holds while each row shows
		// exactly one of the four views.
		final int position = rows(binder).indexOf(title);
		assertTrue(title, position >= 0);
		// Calls the context-menu handler directly with a menu item whose info points at that
		// position, as a long press would.
		return binder.onContextItemSelected(new RoboMenuItem(entry) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	private static List<String> menuEntries(BinderListActivity binder, String title) {
		return ScreenFlow.visibleTitles(ScreenFlow.contextMenu(binder, rows(binder).indexOf(title)));
	}

	private static String text(BinderListActivity binder, int id) {
		return ((TextView) binder.findViewById(id)).getText().toString();
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/** What the stand-in holds as the user's saved binder. */
	private String saved() {
		// Contacts are looked up by "demo" and the stored mobile number; the result is null when
		// there is no contact or it has no Field properties.
		String mobile = AdlApp.getInstance().getPrefs().getString("mobile", null);
		StubServer.Contact c = server.getContact("demo", mobile);
		return c == null || c.props.get("Field") == null ? null : c.props.get("Field").get("binderJSON");
	}

	@Test
	public void job52ViewAndSearchBothListsOfTheBinder() throws Exception {
		BinderListActivity binder = open(startScreen(home, "Binder"));
		// Both lists start empty, and a dialog is expected to be showing on first opening.
		assertEquals("[Server items, No items, Saved items, No items]", rows(binder).toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		add("Price guide", "Field manual");
		// A new binder activity is opened so the list includes the items just added.
		final BinderListActivity saving = open(startScreen(home, "Binder"));
		saving.findViewById(ViewIds.saveButton).performClick();
		// Saving completes asynchronously; afterwards both items are in the server list and the
		// local list is empty.
		waitUntil(() -> rows(saving).toString().equals("[Server items, Price guide, Field manual, Saved items, No items]"));
		add("Sales podcast");
		binder = open(startScreen(home, "Binder"));
		// Items saved earlier are listed under Server items, while the one added afterwards
		// appears under Saved items.
		assertEquals("[Server items, Price guide, Field manual, Saved items, Sales podcast]", rows(binder).toString());

		// "guide" matches only "Price guide", so one result is shown and the local list is empty.
		binder.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "guide"));
		assertEquals("[Server items, Price guide, Saved items, No items]", rows(binder).toString());
		assertEquals("1 results for \"guide\"", text(binder, ViewIds.searchResultText));
		binder.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "beta"));
		assertEquals("0 results for \"beta\"", text(binder, ViewIds.searchResultText));
		binder.findViewById(ViewIds.resetSearchButton).performClick();
		// Resetting the search brings back all five rows.
		assertEquals(5, rows(binder).size());
	}

	@Test
	public void job53ViewDownloadAndInfoOfBinderItems() throws Exception {
		add("Price guide", "Field manual");
		BinderListActivity binder = open(startScreen(home, "Binder"));
		menu(binder, "Field manual", ViewIds.menu_view);
		Intent web = nextScreen(binder);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The view URL keeps the item's "#manual" fragment.
		assertEquals(server.getBaseUrl() + "/files/guide.html#manual", web.getStringExtra("url"));

		assertEquals("[Info, Download and View, Delete]", menuEntries(binder, "Price guide").toString());
		menu(binder, "Price guide", ViewIds.menu_download);
		DownloadDocumentActivity download = open(nextScreen(binder));
		// The download's file path is derived from the item's URL; the test waits until that file
		// exists.
		final File copy = DownloadStorage.getInstance().getDownloadFile(server.getBaseUrl() + "/files/guide.pdf");
		waitUntil(() -> copy.isFile());
		assertEquals(Intent.ACTION_VIEW, nextScreen(download).getAction());
		binder.onResume();
		assertTrue(rows(binder).contains("\u25BC Price guide"));
		assertTrue(menuEntries(binder, "\u25BC Price guide").contains("View Downloaded Copy"));
		menu(binder, "\u25BC Price guide", ViewIds.menu_deleteDownloaded);
		assertFalse(copy.exists());

		menu(binder, "Price guide", ViewIds.menu_info);
		ViewBinderItemActivity info = open(nextScreen(binder));
		assertEquals("Price guide", ((TextView) info.findViewById(ViewIds.title)).getText().toString());
		// For this item the info screen hides the view button and offers only download.
		assertEquals(View.GONE, info.findViewById(ViewIds.viewItemButton).getVisibility());
		assertEquals("Download and View", ((TextView) info.findViewById(ViewIds.downloadItemButton)).getText().toString());
	}

	@Test
	public void job54RemoveBinderItemsFromEitherList() throws Exception {
		add("Price guide");
		final BinderListActivity binder = open(startScreen(home, "Binder"));
		binder.findViewById(ViewIds.saveButton).performClick();
		waitUntil(() -> rows(binder).toString().equals("[Server items, Price guide, Saved items, No items]"));
		add("Field manual");
		final BinderListActivity both = open(startScreen(home, "Binder"));
		// Field manual is only in the local list; deleting it first asks for confirmation.
		menu(both, "Field manual", ViewIds.menu_delete);
		assertEquals("Delete item \"Field manual\"?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> rows(both).toString().equals("[Server items, Price guide, Saved items, No items]"));
		// Deleting the last local item leaves an empty JSON array in the preference.
		assertEquals("[]", AdlApp.getInstance().getPrefs().getString("binderJSON", null));
		menu(both, "Price guide", ViewIds.menu_delete);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> rows(both).toString().equals("[Server items, No items, Saved items, No items]"));
		// Deleting a server item saves the empty list back to the server.
		assertEquals("[]", saved());
	}

	@Test
	public void job55SaveReloadAndClearTheBinderOnTheServer() throws Exception {
		add("Price guide");
		final BinderListActivity binder = open(startScreen(home, "Binder"));
		binder.findViewById(ViewIds.saveButton).performClick();
		waitUntil(() -> rows(binder).toString().equals("[Server items, Price guide, Saved items, No items]"));
		assertTrue(saved(), saved().contains("\"title\":\"Price guide\""));
		assertEquals("[]", AdlApp.getInstance().getPrefs().getString("binderJSON", null));

		// The log length is noted so only requests made by the refresh are searched.
		int requests = server.requests.size();
		binder.findViewById(ViewIds.refreshButton).performClick();
		// Waits for the refresh task to end before reading the rows.
		waitUntil(() -> !binder.delegate.isTaskRunning());
		assertTrue(server.requests.subList(requests, server.requests.size()).toString().contains("GET /api/demo/contacts/"));
		assertEquals("[Server items, Price guide, Saved items, No items]", rows(binder).toString());

		binder.findViewById(ViewIds.clearButton).performClick();
		// Clear asks for confirmation; the positive button empties the server copy.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> "[]".equals(saved()));
		waitUntil(() -> rows(binder).toString().equals("[Server items, No items, Saved items, No items]"));
	}

	@Test
	public void job56SendTheBinderAsAnEBrochure() throws Exception {
		add("Price guide");
		BinderListActivity binder = open(startScreen(home, "Binder"));
		binder.findViewById(ViewIds.sendButton).performClick();
		assertEquals("Unsaved items exist.  Do you want to save to server before sending email?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Negative sends without saving. The started intent carries the ACTION_SEND intent in its
		// EXTRA_INTENT extra.
		answer(DialogInterface.BUTTON_NEGATIVE);
		Intent mail = nextScreen(binder).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Your Personalized Brochure", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("<li><a href=\"" + server.getBaseUrl() + "/files/guide.pdf\">Price guide</a></li>"));
		assertTrue(text, text.startsWith("<p> has sent you a customized e-brochure"));

		binder.findViewById(ViewIds.sendButton).performClick();
		// Positive saves to the server first, then starts the same send.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> saved() != null);
		assertEquals(Intent.ACTION_SEND, ((Intent) nextScreen(binder).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}
}
