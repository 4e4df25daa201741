/*
 * Exercises the knowledge-base screens reached from Home. Each test gets a plugin screen's start
 * Intent from ScreenFlow.startScreen, opens it and waits for the asynchronous load. It then
 * compares what the list rows, web view or form show against the server's data and recorded
 * requests. rows, texts and tap read and drive any ListActivity by the text a user would see, so
 * the assertions compare flattened strings rather than adapter items.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import static com.dalralia.android.common.adl.ui.activity.ScreenFlow.startScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.init.InitFlow;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.search.SearchPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.tree.TreePluginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The knowledge-base jobs (68-71), from Home of the stand-in's Field Tools applet behind the licence, on the stand-in's
 * knowledge base (stubs/data/kb.properties): search, the category tree, an article, a question put to it.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeBaseTest extends OnFieldHome {
	@Override
	protected void beforeHome() {
		// The email is what job 71 expects back as usermail2, and its part before the @ as
		// username2.
		AdlApp.getInstance().getPrefs().putString("mobile", "10000000042");
		AdlApp.getInstance().getPrefs().putString("email", "dana@localhost");
	}

	/** The rows of the list as shown: the texts of each row, joined by " / ". */
	public static List<String> rows(ListActivity list) {
		// getView is called with a null convertView, so each row is built fresh from the adapter's
		// current data.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			rows.add(texts(list.getListAdapter().getView(i, null, list.getListView())));
		}
		return rows;
	}

	public static String texts(View v) {
		// Flattens a view tree depth-first. A visible TextView gives its text and a hidden one
		// gives "". A group joins its children's non-empty texts with " / ", so an empty child
		// adds no separator; any other view gives "".
		if (v instanceof TextView) {
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
		}
		StringBuilder s = new StringBuilder();
		// The instanceof check in the loop condition means a view that is neither TextView nor
		// ViewGroup ends the loop at once and yields "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			s.append(s.length() > 0 && t.length() > 0 ? " / " : "").append(t);
		}
		return s.toString();
	}

	/** Taps the row that starts with the text and returns the screen that it opens. */
	public static <T extends Activity> T tap(ListActivity list, String start) throws Exception {
		// Picks the first row whose flattened text starts with the prefix. It clicks that row with
		// position and id both set to its index and opens whatever the click started. If no row
		// matches, it fails listing every row.
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(start)) {
				ListView view = list.getListView();
				view.performItemClick(view, i, i);
				return open(nextScreen(list));
			}
		}
		throw new AssertionError("no row " + start + " in " + rows);
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void job68SearchKbFindsAnswersAndMisses() throws Exception {
		// Keeping the controller lets later searches be delivered with newIntent to the same
		// screen instead of opening a new one.
		ActivityController<SearchPluginActivity> screen = Robolectric.buildActivity(SearchPluginActivity.class,
				startScreen(home, "Search")).setup();
		final SearchPluginActivity search = screen.get();
		// The first search runs on the query carried by the start Intent, "router", which gives
		// two results.
		waitUntil(() -> search.getListAdapter().getCount() == 2);
		assertEquals("2 results for \"router\"", shown(search, ViewIds.searchResultText));
		screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "wireless password"));
		waitUntil(() -> shown(search, ViewIds.searchResultText).startsWith("1 results"));
		assertEquals("[Q: How do I change the wireless password? / Category: Routers > Wireless\n"
				+ "A: Open the router's settings page and choose Wireless, then Security.]", rows(search).toString());
		screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "printer"));
		// Zero results is not an error: the error view stays GONE, and the log shows the query was
		// sent with lang=en.
		waitUntil(() -> shown(search, ViewIds.searchResultText).equals("0 results for \"printer\""));
		assertEquals(View.GONE, search.findViewById(ViewIds.error).getVisibility());
		assertTrue(server.requests.toString().contains("action=search&lang=en&q=printer"));
	}

	@Test
	public void job69BrowseKbTreeTwoLevelsToAnArticle() throws Exception {
		// The root level shows one category; tapping it opens a child TreePluginActivity titled
		// with the category's name.
		final TreePluginActivity root = open(startScreen(home, "Tree"));
		waitUntil(() -> root.getListAdapter().getCount() > 0);
		assertEquals("[Routers / Setting up and running routers]", rows(root).toString());
		final TreePluginActivity routers = tap(root, "Routers");
		assertEquals("Routers", routers.getTitle());
		waitUntil(() -> routers.getListAdapter().getCount() == 2);
		// The second level mixes a subcategory row and an article row in one list.
		assertEquals("[Wireless / Wireless networks, Q: How do I reset a router? / Category: Routers\n"
				+ "A: Hold the reset button for ten seconds, then wait for the lights to settle.]", rows(routers).toString());
		final TreePluginActivity wireless = tap(routers, "Wireless");
		waitUntil(() -> wireless.getListAdapter().getCount() == 1);
		ViewArticleActivity article = tap(wireless, "Q: How do I change the wireless password?");
		assertEquals("Q: How do I change the wireless password?", article.getTitle());
		// The article carries its path as breadcrumbs, with the levels joined by " > ".
		assertEquals("Routers > Wireless", article.getIntent().getStringExtra("breadcrumbs"));
	}

	@Test
	public void job70ReadKbArticleOrItsError() throws Exception {
		final SearchPluginActivity search = open(startScreen(home, "Search"));
		waitUntil(() -> search.getListAdapter().getCount() == 2);
		final ViewArticleActivity article = tap(search, "Q: How do I reset a router?");
		final WebView web = (WebView) article.findViewById(ViewIds.web);
		// The article HTML is loaded with loadDataWithBaseURL once it is fetched, so the test
		// waits for the shadow to record that load.
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h3>Routers</h3>\n<h3>Q: How do I reset a router?</h3>\n<h2>How do I reset a router?</h2>"
				+ "<p>Hold the reset button for ten seconds, then wait for the lights to settle.</p>"));
		assertEquals(View.GONE, article.findViewById(ViewIds.error).getVisibility());

		// Copying the article's Intent keeps all its other extras and changes only "id". The
		// lookup then fails, so the screen hides the web view and shows a non-empty error.
		final ViewArticleActivity unknown = open(new Intent(article.getIntent()).putExtra("id", "99"));
		waitUntil(() -> unknown.findViewById(ViewIds.error).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, unknown.findViewById(ViewIds.web).getVisibility());
		assertTrue(shown(unknown, ViewIds.error_message).length() > 0);
	}

	@Test
	public void job71AskKbQuestionStoredOnServer() throws Exception {
		final FormPluginActivity form = open(startScreen(home, "Form"));
		final Spinner category = (Spinner) form.findViewById(ViewIds.category);
		// Category choices load asynchronously, and "Wireless" is selected by its text since its
		// position is not fixed.
		waitUntil(() -> category.getAdapter().getCount() == 2);
		for (int i = 0; i < category.getAdapter().getCount(); i++) {
			if (category.getAdapter().getItem(i).toString().equals("Wireless")) category.setSelection(i);
		}
		assertEquals("Wireless", category.getSelectedItem().toString());
		// An empty question fails validation on the device: the error shows and nothing reaches
		// the server.
		form.findViewById(ViewIds.submitButton).performClick();
		assertEquals("You must enter a question", shown(form, ViewIds.error));
		assertTrue(server.kbQuestions.isEmpty());

		InitFlow.type(form.findViewById(ViewIds.body), "Can two routers share one network name?");
		form.findViewById(ViewIds.submitButton).performClick();
		// The form finishes only after a successful post, so waiting for that also waits for the
		// request.
		waitUntil(() -> form.isFinishing());
		assertEquals("Your question has been successfully submitted.  Thank you.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.kbQuestions.size());
		Map<String, String> q = server.kbQuestions.get(0);
		assertEquals("Can two routers share one network name?", q.get("content"));
		// The selected category, Wireless, is sent as "2" in rubrik.
		assertEquals("2", q.get("rubrik"));
		assertEquals("dana@localhost", q.get("usermail2"));
		assertEquals("dana", q.get("username2"));
	}
}
