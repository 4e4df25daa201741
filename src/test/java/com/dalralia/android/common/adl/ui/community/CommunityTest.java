/*
 * Exercises the community screen's posts, post and feedback tabs against the server. OnFieldHome
 * opens Home after beforeHome has stored the mobile and email prefs, and @Before then opens the
 * community screen. Each tab's content is taken as an intent from the shadow TabHost and opened
 * directly. Posts load asynchronously, so openPosts waits for rows, and the post test checks both
 * the form's status line and the request the server recorded.
 */
package com.dalralia.android.common.adl.ui.community;

import static com.dalralia.android.common.adl.ui.activity.ScreenFlow.startScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static com.dalralia.android.common.adl.ui.knowledgbase.KnowledgeBaseTest.rows;
import static com.dalralia.android.common.adl.ui.knowledgbase.KnowledgeBaseTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.init.InitFlow;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.message.MessagePluginActivity;
import com.dalralia.android.common.adl.ui.plugin.message.ViewMessageActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The community jobs (72-74), from Home of the stand-in's Field Tools applet behind the licence, as the device of the
 * stand-in's contact Dana Demo: the posts tab on the stand-in's community item, the post tab, the feedback tab.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends OnFieldHome {
	private CommunityActivity community;

	@Override
	protected void beforeHome() {
		// These prefs identify the device's contact; they appear later in the post request and the
		// feedback URL, and must be set before Home opens.
		AdlApp.getInstance().getPrefs().putString("mobile", "10000000042");
		AdlApp.getInstance().getPrefs().putString("email", "dana@localhost");
	}

	@Before
	public void openCommunity() throws Exception {
		community = open(startScreen(home, "Community"));
	}

	/** The intent of the community screen's tab of that name (null: no such tab). */
	private Intent tab(String name) {
		TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(community.getTabHost())).getSpecByTag(name);
		// The tab's content intent is read through Robolectric shadows, so a tab can be opened
		// without switching to it.
		return spec == null ? null : ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
	}

	private MessagePluginActivity openPosts() throws Exception {
		final MessagePluginActivity posts = open(tab("Community"));
		// Posts arrive asynchronously, so the rows are read only after at least one is loaded.
		waitUntil(() -> posts.getListAdapter().getCount() > 0);
		return posts;
	}

	private static String shown(ViewMessageActivity a, int id) {
		View v = a.findViewById(id);
		// Hidden views read as "(hidden)", so an assertion can tell a hidden field from an empty
		// one.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "(hidden)";
	}

	@Test
	public void job72ReadCommunityPostsCallAndMailOthersOnly() throws Exception {
		MessagePluginActivity posts = openPosts();
		List<String> rows = rows(posts);
		assertEquals(3, rows.size());
		// Each row reads "name (login) / text / time", and the contact's own post is last of the
		// three.
		assertEquals("Ann Lee (ann) / The new price list is out: ask me for a copy. / December 1, 2026, 9:00 AM", rows.get(0));
		assertEquals("Dana Demo (dana) / Fixed a router today by holding reset for ten seconds. / December 3, 2026, 4:05 PM", rows.get(2));

		ViewMessageActivity ann = tap(posts, "Ann Lee");
		assertEquals("Ann Lee (ann)", ann.getTitle());
		ann.findViewById(ViewIds.callButton).performClick();
		// The call button starts a chooser that wraps the dial intent, so the wrapped intent is
		// unpacked before checking.
		Intent dial = shadowOf(ann).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10000000007", dial.getData().toString());
		ann.findViewById(ViewIds.emailButton).performClick();
		Intent mail = shadowOf(ann).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Only the scheme and scheme-specific part are compared.
		assertEquals("mailto:ann@localhost", mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart());

		ViewMessageActivity mine = tap(posts, "Dana Demo");
		// On the contact's own post, the call and email buttons are hidden.
		assertEquals(View.GONE, mine.findViewById(ViewIds.callButton).getVisibility());
		assertEquals(View.GONE, mine.findViewById(ViewIds.emailButton).getVisibility());
		assertEquals("Fixed a router today by holding reset for ten seconds.", shown(mine, ViewIds.message));
	}

	@Test
	public void job73PostStoryListedInPosts() throws Exception {
		final FormPluginActivity post = open(tab("Post"));
		final TextView line = (TextView) post.findViewById(ViewIds.error);
		// An empty body is refused with a visible error line.
		post.findViewById(ViewIds.submitButton).performClick();
		assertEquals("You must provide a war story", line.getText().toString());
		assertEquals(View.VISIBLE, line.getVisibility());

		InitFlow.type(post.findViewById(ViewIds.body), "Label both ends of every cable.");
		post.findViewById(ViewIds.submitButton).performClick();
		waitUntil(() -> line.getText().toString().equals("Your war story has been submitted"));
		// Home's own background requests may come after the post: the post is the last request to /community
		String story = "";
		// The request list is copied first, and the last POST to /community is kept.
		for (String r : server.requests.toArray(new String[0])) {
			story = r.startsWith("POST /community") ? r : story;
		}
		// The request carries the account, login, phone, form-encoded email, name, community and
		// story.
		assertTrue(story, story.startsWith("POST /community?account=demo login=dana&tph=10000000042&email=dana%40localhost"
				+ "&name=Dana+Demo&community=community&story=Label+both+ends+of+every+cable."));

		// Reopening the posts shows the new story as the fourth row, after the three seeded posts.
		List<String> rows = rows(openPosts());
		assertEquals(4, rows.size());
		assertTrue(rows.get(3), rows.get(3).startsWith("Dana Demo (dana) / Label both ends of every cable. / "));
	}

	@Test
	public void job74GiveFeedbackOnTheFeedbackTab() throws Exception {
		Intent feedback = tab("Feedback");
		assertEquals(WebActivity.class.getName(), feedback.getComponent().getClassName());
		String url = server.getBaseUrl() + "/files/feedback.html";
		assertEquals(url, feedback.getStringExtra("url"));
		WebActivity page = open(feedback);
		String loaded = shadowOf((WebView) page.findViewById(ViewIds.webView)).getLastLoadedUrl();
		// The loaded page adds the account, app and phone as a query string to the tab's URL.
		assertTrue(loaded, loaded.startsWith(url + "?account=demo&app=Field&tph=10000000042"));
	}
}
