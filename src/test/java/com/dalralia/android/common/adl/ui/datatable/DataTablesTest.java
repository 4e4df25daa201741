/*
 * Exercises the data-table list, view, create/update and delete screens under Robolectric,
 * starting from a Home set up before each test, against a local server whose request log is
 * checked. Screens load asynchronously, so every check waits with waitUntil, and a child screen's
 * result reaches the list through receiveResult, the way the system would deliver it. Rows are
 * identified by the "customer" value of each JSON row in the list's adapter.
 */
package com.dalralia.android.common.adl.ui.datatable;

import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.ScreenFlow;
import com.dalralia.android.common.adl.ui.init.InitFlow;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The data-table jobs (58-61), from Home of the stand-in's Field Tools applet behind the licence: its Table screen (the
 * schema's first table, orders, which allows every action) and Visits (a table that can be listed and read only).
 */
@RunWith(RobolectricTestRunner.class)
public class DataTablesTest extends OnFieldHome {
	@Test
	public void job58ListsRowsSearchesAndSignsInAgain() throws Exception {
		// the user's own password (kept in the settings) is wrong: the sign-in is refused and nothing can be created
		AdlApp.getInstance().getPrefs().putString("password", "wrong");
		DataTableListActivity table = open(ScreenFlow.tap(home, "Table"));
		waitUntil(() -> table.findViewById(ViewIds.error).getVisibility() == View.VISIBLE);
		assertTrue(text(table, ViewIds.error_message).contains("Wrong user name or password"));
		assertEquals(View.GONE, table.findViewById(ViewIds.createButton).getVisibility());

		// with the screen's credentials and a session that the server no longer knows, the list signs in again
		AdlApp.getInstance().getPrefs().putString("password", null);
		// Sets "expired" as the session id through a client over the cached schema; the log must
		// then show a list sent with that id, a login, and a retried list, which shows the list
		// signs in again by itself.
		new DataTableClient(DataTableSchemaCache.getInstance().getSchema(server.getBaseUrl() + "/files/schema.xml"), null)
				.setSessionId("expired");
		// Cleared first so that only this screen's requests are counted.
		server.requests.clear();
		DataTableListActivity again = open(ScreenFlow.tap(home, "Table"));
		assertRows(again, "Acme", "Globex");
		List<String> actions = new ArrayList<String>();
		for (String r : server.requests) {
			// Reduces each POST /datatable request to its action name, adding " expired" when it
			// carried the old session.
			if (r.startsWith("POST /datatable")) actions.add(r.replaceAll(".*action=(\\w+).*", "$1") + (r.contains("=expired") ? " expired" : ""));
		}
		assertEquals(Arrays.asList("list expired", "login", "list"), actions);
		assertEquals(View.VISIBLE, again.findViewById(ViewIds.createButton).getVisibility());

		// The search reaches the open list as a new Intent; "glob" matches Globex only.
		again.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "glob"));
		assertRows(again, "Globex");
		assertEquals("1 results for \"glob\"", text(again, ViewIds.searchResultText));
	}

	@Test
	public void job59ViewsARowOfAReadOnlyTable() throws Exception {
		DataTableListActivity visits = open(ScreenFlow.tap(home, "Visits"));
		assertRows(visits, "Acme");
		visits.getListView().performItemClick(null, 0, 0);
		Intent next = shadowOf(visits).getNextStartedActivity();
		assertEquals(DataTableViewActivity.class.getName(), next.getComponent().getClassName());
		DataTableViewActivity view = open(next);
		// Non-null actions show that the row has loaded.
		waitUntil(() -> view.getActions() != null);
		assertEquals("Acme", view.getTitle().toString());
		assertTrue(ScreenFlow.texts(view).toString(), ScreenFlow.texts(view).containsAll(Arrays.asList("Acme", "2026-12-08")));
		// The schema leaves the row's number out on read.
		assertFalse(ScreenFlow.texts(view).toString(), ScreenFlow.texts(view).contains("Number"));
		// The read-only table hides both update and delete.
		assertEquals(View.GONE, view.findViewById(ViewIds.updateButton).getVisibility());
		assertEquals(View.GONE, view.findViewById(ViewIds.deleteButton).getVisibility());
	}

	@Test
	public void job60CreatesThenEditsARow() throws Exception {
		DataTableListActivity table = open(ScreenFlow.tap(home, "Table"));
		assertRows(table, "Acme", "Globex");
		table.findViewById(ViewIds.createButton).performClick();
		DataTableUpdateActivity create = open(shadowOf(table).getNextStartedActivity());
		// Waits until the form's fields are shown and the Customer label is there.
		waitUntil(() -> ((View) create.findViewById(ViewIds.fields)).isShown() && texts(create).contains("Customer"));
		// A save with empty fields is refused with a message.
		create.findViewById(ViewIds.saveButton).performClick();
		assertEquals("Please correct the errors below", create.messageView.getText().toString());
		// Values are typed into the fields in order: customer, product, quantity.
		InitFlow.type(create.findViewById(ViewIds.fields), "Initech", "Router 100", "3");
		save(table, create);
		assertRows(table, "Acme", "Globex", "Initech");

		// Position 2 is the row created just above.
		menu(table, 2, ViewIds.menu_update);
		DataTableUpdateActivity edit = open(shadowOf(table).getNextStartedActivity());
		waitUntil(() -> texts(edit).contains("Customer"));
		InitFlow.type(edit.findViewById(ViewIds.fields), "Initech Ltd");
		save(table, edit);
		assertRows(table, "Acme", "Globex", "Initech Ltd");
		// The edited name goes out form-encoded, so its space becomes "+".
		assertTrue(String.valueOf(server.requests), server.requests.toString().contains("Initech+Ltd"));
	}

	@Test
	public void job61DeletesFromTheListAndFromTheViewScreen() throws Exception {
		DataTableListActivity table = open(ScreenFlow.tap(home, "Table"));
		assertRows(table, "Acme", "Globex");
		menu(table, 1, ViewIds.menu_delete);
		confirmDelete("Delete Globex?");
		assertRows(table, "Acme");

		table.getListView().performItemClick(null, 0, 0);
		DataTableViewActivity view = open(shadowOf(table).getNextStartedActivity());
		waitUntil(() -> view.getActions() != null);
		view.findViewById(ViewIds.deleteButton).performClick();
		confirmDelete("Delete Acme?");
		waitUntil(() -> view.isFinishing());
		// Only the result code is delivered; the list reloads on its own.
		shadowOf(table).receiveResult(view.getIntent(), shadowOf(view).getResultCode(), null);
		assertRows(table);
		assertTrue(server.requests.toString(), server.requests.toString().contains("action=delete"));
	}

	/** Saves the form and hands its result to the list, as returning to the list does. */
	private static void save(DataTableListActivity table, DataTableUpdateActivity form) throws Exception {
		form.findViewById(ViewIds.saveButton).performClick();
		// the message of an earlier refused save may still show: the save's task is waited for too
		waitUntil(() -> !form.delegate.isTaskRunning() && (form.isFinishing() || form.messageView.isShown()));
		// The form's message is used as the failure text, so a refused save shows why.
		assertTrue(form.messageView.getText().toString(), form.isFinishing());
		shadowOf(table).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
	}

	private static void confirmDelete(String question) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Picks the context menu entry for the row, as a long press and a tap on the entry do. */
	private static void menu(DataTableListActivity table, final int position, int entry) {
		// The list reads the row from the menu info, so position and id are both set to the row.
		table.onContextItemSelected(new RoboMenuItem(entry) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	/** Waits for the list to show these rows (by name) and no error. */
	private static void assertRows(final DataTableListActivity table, String... names) throws Exception {
		// If the wait runs out, the rows are compared again with the screen's error message as the
		// failure text.
		try {
			waitUntil(() -> rows(table).equals(Arrays.asList(names)));
		} catch (AssertionError e) {
			assertEquals(text(table, ViewIds.error_message), Arrays.asList(names), rows(table));
		}
	}

	private static List<String> rows(DataTableListActivity table) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < table.listAdapter.getCount(); i++) {
			// optString gives "" for a row with no customer value.
			names.add(((JSONObject) table.listAdapter.getItem(i)).optString("customer"));
		}
		return names;
	}

	private static List<String> texts(Activity a) {
		return ScreenFlow.texts(a);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
