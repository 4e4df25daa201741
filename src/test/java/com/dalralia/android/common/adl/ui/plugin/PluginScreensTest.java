/*
 * Drives the plugin screens (search, tree, messages, forms) under Robolectric, starting each one
 * from Home's intent. The tests check that each screen lists, filters and resets its rows, offers
 * per-row actions, reports load errors, and accepts only one trivia submission. Each test builds
 * the screen, waits with waitUntil for background loads, then sends search intents through
 * newIntent and clicks the reset button. The request counters scan what the server received, which
 * tells filtering on the device apart from a new fetch. beforeHome puts the user's mobile number
 * in the prefs, and the trivia test looks up the server's contact by that same number.
 */
package com.dalralia.android.common.adl.ui.plugin;

import static com.dalralia.android.common.adl.ui.activity.ScreenFlow.startScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static com.dalralia.android.common.adl.ui.knowledgbase.KnowledgeBaseTest.rows;
import static com.dalralia.android.common.adl.ui.knowledgbase.KnowledgeBaseTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.ScreenFlow;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;
import com.dalralia.android.common.adl.ui.knowledgbase.KbTreeProvider;
import com.dalralia.android.common.adl.ui.knowledgbase.ViewArticleActivity;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.message.MessagePluginActivity;
import com.dalralia.android.common.adl.ui.plugin.search.SearchPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.tree.TreePluginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The generic plugin screens (jobs 88-92), opened from Home of the stand-in's Field Tools applet behind the licence
 * with the plugin classes that its ADL names, as the device of the stand-in's contact Dana Demo.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginScreensTest extends OnFieldHome {
	/**
	 * Fills the prefs with the user's mobile number and e-mail. The trivia test reads its score
	 * back from the contact stored under this mobile number, so the two must match.
	 */
	@Override
	protected void beforeHome() {
		AdlApp.getInstance().getPrefs().putString("mobile", "10000000042");
		AdlApp.getInstance().getPrefs().putString("email", "dana@localhost");
	}

	/**
	 * Returns the text only while the view is shown, and "(hidden)" otherwise, so a hidden result
	 * line can't pass for an empty one. The id must name a TextView that findViewById finds.
	 */
	private static String shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v.isShown() ? ((TextView) v).getText().toString() : "(hidden)";
	}

	/** The requests to the stand-in's knowledge base (Home's own background requests may come at any time). */
	private int kbRequests() {
		int n = 0;
		// Scans a snapshot taken with toArray rather than the live list, which Home's background
		// requests may grow at any moment.
		for (String r : server.requests.toArray(new String[0])) {
			// Counts a request line that is a method word, a space, "/kb", and then either nothing
			// or a "?" or space followed by anything. For example, "GET /kb?q=x HTTP/1.1" counts,
			// but "GET /kbase" does not.
			n += r.matches("\\w+ /kb([? ].*)?") ? 1 : 0;
		}
		return n;
	}

	/**
	 * Builds the intent that a search delivers, with the query under SearchManager.QUERY.
	 */
	private static Intent search(String query) {
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
	}

	@Test
	public void job88SearchPluginScreenSearchesResetsAndOpensResults() throws Exception {
		ActivityController<SearchPluginActivity> screen = Robolectric.buildActivity(SearchPluginActivity.class,
				startScreen(home, "Search")).setup();
		final SearchPluginActivity search = screen.get();
		// The first load finishes in the background, so the row count is awaited rather than
		// asserted straight after setup.
		waitUntil(() -> search.getListAdapter().getCount() == 2);
		// newIntent hands the search to the running screen. Its results also come in
		// asynchronously, hence the wait, unlike the tree screen below.
		screen.newIntent(search("wireless"));
		waitUntil(() -> search.getListAdapter().getCount() == 1);
		assertEquals("1 results for \"wireless\"", shown(search, ViewIds.searchResultText));
		search.findViewById(ViewIds.resetSearchButton).performClick();
		waitUntil(() -> search.getListAdapter().getCount() == 2);
		assertEquals("(hidden)", shown(search, ViewIds.searchResultText));
		// tap returns the article screen that opened, and its id extra identifies the chosen row.
		ViewArticleActivity article = tap(search, "Q: How do I reset a router?");
		assertEquals("10", article.getIntent().getStringExtra("id"));
	}

	@Test
	public void job89TreePluginScreenFiltersItsItemsAndResets() throws Exception {
		ActivityController<TreePluginActivity> screen = Robolectric.buildActivity(TreePluginActivity.class,
				startScreen(home, "Tree")).setup();
		final TreePluginActivity tree = screen.get();
		waitUntil(() -> tree.getListAdapter().getCount() == 1);
		// Records the knowledge base request count after the first load, so the last assertion can
		// show that the searches and the reset sent nothing to the server.
		int requests = kbRequests();
		screen.newIntent(search("printer"));
		// No wait is needed: the filter runs inside newIntent, so the count is already 0 when it
		// returns.
		assertEquals(0, tree.getListAdapter().getCount());
		assertEquals("0 results for \"printer\"", shown(tree, ViewIds.searchResultText));
		screen.newIntent(search("running"));
		assertEquals("[Routers / Setting up and running routers]", rows(tree).toString());
		// Reset restores the one unfiltered row and hides the result line, again without waiting.
		tree.findViewById(ViewIds.resetSearchButton).performClick();
		assertEquals(1, tree.getListAdapter().getCount());
		assertEquals("(hidden)", shown(tree, ViewIds.searchResultText));
		assertEquals("filtered on the device", requests, kbRequests());
	}

	@Test
	public void job90MessageScreenFiltersAndOffersCallAndMail() throws Exception {
		ActivityController<MessagePluginActivity> screen = Robolectric.buildActivity(MessagePluginActivity.class,
				startScreen(home, "Messages")).setup();
		final MessagePluginActivity messages = screen.get();
		// Three messages load in the background before any filtering.
		waitUntil(() -> messages.getListAdapter().getCount() == 3);
		screen.newIntent(search("wireless"));
		assertEquals("1 results for \"wireless\"", shown(messages, ViewIds.searchResultText));
		assertTrue(rows(messages).get(0).startsWith("Bob Hay (bob) / Put the access point high"));
		assertEquals("[bob: Info, Call, E-mail]", menu(messages, 0));
		// Overrides getMenuInfo to point at position 0, as a long press on the first row would.
		// The list view is null, so the handler must find the row from the position alone.
		messages.onContextItemSelected(new RoboMenuItem(ViewIds.menu_call) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, 0, 0);
			}
		});
		// The dial intent arrives wrapped in the started intent's EXTRA_INTENT, so it is unwrapped
		// before its tel: data is checked.
		Intent dial = shadowOf(messages).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("tel:10000000009", dial.getData().toString());
		// Reset brings all three rows back at once, because filtering never waits on the server.
		messages.findViewById(ViewIds.resetSearchButton).performClick();
		assertEquals(3, messages.getListAdapter().getCount());
		assertEquals("[dana: Info]", menu(messages, 2));
	}

	/** The context menu of the row as a long press shows it: its header and visible entries. */
	private static String menu(MessagePluginActivity messages, int position) {
		// ScreenFlow.contextMenu builds the menu that the row at this position would show. Only
		// the visible entries are joined after the header, e.g. "[header: Info, Call, E-mail]".
		ContextMenuBuilder menu = ScreenFlow.contextMenu(messages, position);
		return "[" + menu.getHeaderTitle() + ": " + String.join(", ", ScreenFlow.visibleTitles(menu)) + "]";
	}

	@Test
	public void job91PluginFormShowsItsLoadErrors() throws Exception {
		// Points the Form screen's url extra at a class that is not a form, so the plugin load
		// fails.
		Intent notAForm = startScreen(home, "Form").putExtra("url", KbTreeProvider.class.getName());
		FormPluginActivity broken = open(notAForm);
		// The error text is passed as the assertion message, so a failure shows what the screen
		// displayed.
		assertTrue(shown(broken, ViewIds.error), shown(broken, ViewIds.error).contains("is not a"));
		// The screen must stay open on a load error, otherwise its error view could not be seen.
		assertFalse(broken.isFinishing());

		Intent trivia = startScreen(home, "Trivia");
		// The server is stopped before Trivia opens, so its load fails. The error then appears
		// asynchronously, and no question views are added to the body.
		server.stop();
		final FormPluginActivity offline = open(trivia);
		waitUntil(() -> offline.findViewById(ViewIds.error).isShown());
		assertEquals(0, ((LinearLayout) offline.findViewById(ViewIds.body)).getChildCount());
	}

	/** Answers the trivia questions shown (choice index per question) and submits them; returns the dialog shown. */
	private static String play(final FormPluginActivity game, int... answers) throws Exception {
		final LinearLayout body = (LinearLayout) game.findViewById(ViewIds.body);
		// Waits for exactly three question rows. More than three answers would reach a null child
		// in the loop below.
		waitUntil(() -> body.getChildCount() == 3);
		for (int i = 0; i < answers.length; i++) {
			((Spinner) body.getChildAt(i).findViewById(ViewIds.answer)).setSelection(answers[i]);
		}
		game.findViewById(ViewIds.submitButton).performClick();
		// Submitting first shows a ProgressDialog, which extends AlertDialog. The wait therefore
		// skips it until the latest dialog is a plain alert.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clears the latest dialog so that the next play call can't mistake this one for its own
		// result.
		ShadowAlertDialog.reset();
		return shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage();
	}

	/** The user-data saves (opt-in POSTs) that the stand-in received. */
	private int saves() {
		int n = 0;
		for (String r : server.requests.toArray(new String[0])) {
			// Counts only POST lines whose path contains "/optin", the user-data saves.
			if (r.startsWith("POST ") && r.contains("/optin")) n++;
		}
		return n;
	}

	@Test
	public void job92PlayTriviaOnceAndSeeTheLeaderboard() throws Exception {
		final FormPluginActivity game = open(startScreen(home, "Trivia"));
		// Waits for the first question view, which appears only after the form loads.
		waitUntil(() -> game.findViewById(ViewIds.question) != null);
		assertEquals("Which band does 802.11a use?", ((TextView) game.findViewById(ViewIds.question)).getText().toString());
		// Answering choice 1 to all three questions is all correct, and the score stored in the
		// contact's Field properties becomes 30.
		assertEquals("Congratulations! You got all of them right!\n\nYour score has been submitted.", play(game, 1, 1, 1));
		assertEquals("30", server.getContact("demo", "10000000042").props.get("Field").get("trivia"));

		// Takes the save count before the second game, so the game can be shown to send no further
		// opt-in POST.
		int saves = saves();
		// The second attempt scores 1 of 3 but is refused. The stored score stays 30, and the save
		// count stays the same.
		assertEquals("Note: You got 1 of 3 right.\n\nYou have already played this game once!.\nSorry, you cannot resubmit.",
				play(open(startScreen(home, "Trivia")), 1, 0, 0));
		assertEquals("30", server.getContact("demo", "10000000042").props.get("Field").get("trivia"));
		assertEquals("not sent again", saves, saves());

		final TreePluginActivity leaders = open(startScreen(home, "Leaders"));
		waitUntil(() -> leaders.getListAdapter().getCount() > 0);
		assertEquals("Scores as stored after each game", shown(leaders, ViewIds.note));
		// Each leaderboard row reads as the name and user name, then the points on a new line,
		// built from the scores stored after each game.
		assertEquals("[Dana Demo / dana\n30 points, Ann Lee / ann\n20 points]", rows(leaders).toString());
	}
}
