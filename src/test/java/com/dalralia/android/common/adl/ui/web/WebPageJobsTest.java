/*
 * Opens web pages from Home's Library and News screens and checks how each is loaded, posted,
 * signed into, shared and chained to the next screen. PostingWebView replaces Robolectric's
 * WebView shadow for this class through @Config, so a postUrl call can be read back with
 * Shadow.extract. openRow finds a list row by the text of its title view, clicks it and opens the
 * screen it starts. rowName treats rows without a title view as unnamed, so header rows never
 * match. The other checks go through ShadowWebView's last loaded url and headers, the options
 * menu, and the latest AlertDialog.
 */
package com.dalralia.android.common.adl.ui.web;

import static com.dalralia.android.common.adl.ui.activity.ScreenFlow.tap;
import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.ListAdlScreenActivity;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Web pages (jobs 32-34), opened from Home of the stand-in's Field Tools applet behind the licence: the page is loaded
 * with the user's parameters, posted to its bare address, shared, and leads on to the next screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageJobsTest.PostingWebView.class)
public class WebPageJobsTest extends OnFieldHome {
	/** Robolectric's WebView, which also keeps what a page was posted with. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Both fields stay null until a page is posted. The data is decoded with the platform's
		 * default charset.
		 */
		String postedUrl;
		String postedData;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			postedData = data == null ? null : new String(data);
		}
	}

	/**
	 * Clicks the first row whose title matches and throws AssertionError if none does, so a
	 * missing row fails with its name.
	 */
	private static WebActivity openRow(ListAdlScreenActivity list, String name) throws Exception {
		ListView rows = list.getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (name.equals(rowName(rows, i))) {
				rows.performItemClick(null, i, i);
				return open(nextScreen(list));
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String rowName(ListView rows, int i) {
		View v = rows.getAdapter().getView(i, null, rows);
		// A row without a title view gives "", which matches no name passed to openRow.
		return v.findViewById(ViewIds.title) != null ? ((android.widget.TextView) v.findViewById(ViewIds.title)).getText().toString() : "";
	}

	@Test
	public void job32WebPageLoadsWithParametersPostsBareAndSignsIn() throws Exception {
		ListAdlScreenActivity library = open(tap(home, "Library"));
		WebActivity guide = openRow(library, "Guide");
		WebView view = (WebView) guide.findViewById(ViewIds.webView);
		String loaded = shadowOf(view).getLastLoadedUrl();
		// Only the prefix is asserted: the load url carries the account and app parameters, then a
		// tph parameter.
		assertTrue(loaded, loaded.startsWith(server.getBaseUrl() + "/files/guide.html?account=demo&app=Field&tph="));
		// This page has no next screen, so its button bar is GONE.
		assertEquals(View.GONE, guide.findViewById(ViewIds.buttonBar).getVisibility());

		WebActivity post = openRow(library, "Post");
		// Shadow.extract returns PostingWebView because @Config registers it for WebView.
		PostingWebView posted = Shadow.extract(post.findViewById(ViewIds.webView));
		assertEquals(server.getBaseUrl() + "/files/guide.html", posted.postedUrl);
		// The posted page goes to its bare address, with the same parameters in the body instead
		// of the query.
		assertTrue(posted.postedData, posted.postedData.startsWith("account=demo&app=Field&tph="));

		// Puts user info into the server's address to test signing in.
		String secured = server.getBaseUrl().replace("http://", "http://field:secret@") + "/files/guide.html";
		AdlApp.getInstance().getViewController().openUrl(home, secured, "Secured");
		WebActivity signedIn = open(nextScreen(home));
		// The page load must carry this Basic Authorization header.
		assertEquals("Basic ZmllbGQ6c2VjcmV0", shadowOf((WebView) signedIn.findViewById(ViewIds.webView))
				.getLastAdditionalHttpHeaders().get("Authorization"));
	}
	@Test
	public void job33SharePageOfAFeedItem() throws Exception {
		final RssFeedListActivity news = open(tap(home, "News"));
		final ListView rows = (ListView) news.findViewById(android.R.id.list);
		// Waits for more than one row, so that the first row alone can't satisfy the wait.
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
		int item = 0;
		// Skips header rows to the first type-1 row, a feed item. The loop relies on such a row
		// existing.
		while (rows.getAdapter().getItemViewType(item) != 1) {
			item++;
		}
		// getChildAt takes a position among the visible children, hence the subtraction of the
		// first visible position.
		rows.performItemClick(rows.getChildAt(item - rows.getFirstVisiblePosition()), item, item);
		// Tapping an item pops an actions dialog, whose list is searched for the "View" entry.
		android.app.AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = actions.getListView();
		int view = 0;
		while (!choices.getAdapter().getItem(view).toString().equals("View")) {
			view++;
		}
		choices.performItemClick(null, view, view);
		Intent page = nextScreen(news);
		// The feed asks the web screen to offer sharing through the enableSharing extra.
		assertTrue(page.getBooleanExtra("enableSharing", false));
		WebActivity web = open(page);
		String url = page.getStringExtra("url");
		RoboMenu menu = new RoboMenu(web);
		// Both callbacks run, as the framework would run them, so that the visibility set in
		// onPrepareOptionsMenu is the one checked.
		web.onCreateOptionsMenu(menu);
		web.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(ViewIds.shareViaFacebook).isVisible() && menu.findItem(ViewIds.shareViaTwitter).isVisible()
				&& menu.findItem(ViewIds.shareViaEmail).isVisible());

		web.onOptionsItemSelected(new RoboMenuItem(ViewIds.shareViaFacebook));
		// The page url is URL-encoded with UTF-8 into the share url.
		assertEquals("http://m.facebook.com/sharer.php?u=" + java.net.URLEncoder.encode(url, "UTF-8"),
				shadowOf(web).getNextStartedActivity().getStringExtra("url"));
		web.onOptionsItemSelected(new RoboMenuItem(ViewIds.shareViaTwitter));
		assertTrue(shadowOf(web).getNextStartedActivity().getStringExtra("url").startsWith("https://twitter.com/intent/tweet?text="));
		web.onOptionsItemSelected(new RoboMenuItem(ViewIds.shareViaEmail));
		// The e-mail intent is wrapped in EXTRA_INTENT, and its text ends with the page url.
		Intent mail = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Please click on the following link to view the article.\n" + url, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void job34NextScreenButtonsConfirmAndGoOn() throws Exception {
		WebActivity terms = openRow(open(tap(home, "Library")), "Terms");
		Button accept = (Button) terms.findViewById(ViewIds.acceptButton);
		assertEquals("Accept", accept.getText().toString());
		assertTrue(accept.isShown() && terms.findViewById(ViewIds.cancelButton).isShown());
		// While Accept and Cancel are shown, the Done button is GONE.
		assertEquals(View.GONE, terms.findViewById(ViewIds.doneButton).getVisibility());
		accept.performClick();
		ShadowAlertDialog confirm = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Open the news now?", confirm.getMessage().toString());
		// Confirming with the positive button starts the news feed screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(RssFeedListActivity.class.getName(), nextScreen(terms).getComponent().getClassName());
		terms.findViewById(ViewIds.cancelButton).performClick();
		// Cancel finishes the web screen.
		assertTrue(terms.isFinishing());
	}
}
