/*
 * Drives the applet-picking screens reached from Home on the showcase account: the list picker
 * with a local search, the carousel picker with filter buttons, and the questionnaire picker in
 * flat and decision-tree forms. Helpers read what the views show by walking view trees. texts
 * gathers visible labels, rows renders each adapter row through it, and answer sets a
 * questionnaire's spinners in order before submitting. Each test taps through the screens, then
 * checks the intent that the screen starts next and its extras.
 */
package com.dalralia.android.common.adl.ui.applet;

import static com.dalralia.android.common.adl.ui.activity.ScreenFlow.tap;
import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.openHome;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.init.InitFlow;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.init.OnStandIn;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.ui.carousel.Carousel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Applet selection (jobs 23-25) from Home behind the licence, against the stand-in's showcase account: the list of
 * the Homes app, the carousel of the Lounge app (appletsview=carousel), the Finder applet's questionnaires.
 */
@RunWith(RobolectricTestRunner.class)
public class AppletSelectionJobsTest extends OnStandIn {
	@Before
	public void startServer() throws Exception {
		// A new stub server for each test, kept in the inherited server field.
		server = InitFlow.startServer();
	}

	/**
	 * Depth-first, so labels come in layout order. A TextView counts only if it is visible and
	 * non-empty; a hidden ViewGroup is still walked, since visibility is checked only on
	 * TextViews.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/**
	 * Each row is built fresh with no recycled view, and its labels are joined by List.toString,
	 * so a row reads like "[Carousel Home, A carousel with filter buttons]".
	 */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(texts(list.getAdapter().getView(i, null, list)).toString());
		}
		return out;
	}

	/** Answers the questionnaire's picklists with the choice indexes, in order, and submits it. */
	private static void answer(final AppletSelectorActivity selector, int... choices) throws Exception {
		final List<Spinner> spinners = new ArrayList<Spinner>();
		// Retries until the form's fields have been built; the list is cleared on each try so
		// spinners are not counted twice.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				spinners.clear();
				collect(selector.findViewById(ViewIds.inputFields), spinners);
				return !spinners.isEmpty();
			}
		});
		// The number of choices must equal the number of picklists exactly.
		assertEquals(choices.length, spinners.size());
		for (int i = 0; i < choices.length; i++) {
			spinners.get(i).setSelection(choices[i]);
		}
		// Lets selection work posted to the main looper run before the submit button reads the
		// choices.
		shadowOf(Looper.getMainLooper()).idle();
		selector.findViewById(ViewIds.submitButton).performClick();
	}

	private static void collect(View v, List<Spinner> out) {
		if (v instanceof Spinner) {
			out.add((Spinner) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void job23PickAppletFromListAfterLocalSearch() throws Exception {
		HomeActivity home = openHome("showcase", "Homes", "Ads");
		home.findViewById(ViewIds.setAppletButton).performClick();
		SetAppletActivity list = open(shadowOf(home).getNextStartedActivity());
		List<String> rows = rows(list.getListView());
		assertEquals(14, rows.size());
		assertEquals("[Carousel Home, A carousel with filter buttons]", rows.get(0));

		// Delivering ACTION_SEARCH through onNewIntent runs the list's search as the search box
		// would; "intro" leaves two rows.
		list.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "intro"));
		assertEquals("[[Image Intro], [Web Intro]]", rows(list.getListView()).toString());
		// Position 1 is the second row, Web Intro, whose applet id the next lines expect to be
		// "webintro".
		list.getListView().performItemClick(null, 1, 1);
		Intent next = nextScreen(list);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("webintro", next.getStringExtra("applet"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void job24PickAppletFromCarouselWithFilters() throws Exception {
		openHome("showcase", "Lounge", null);
		// A second Home, built after openHome, is expected to start the carousel picker at once,
		// as the next lines check.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SetAppletCarouselActivity.class.getName(), next.getComponent().getClassName());
		SetAppletCarouselActivity carousel = open(next);
		RadioGroup filters = (RadioGroup) carousel.findViewById(ViewIds.segmentedButtonGroup);
		assertEquals("[All, Read, Watch]", texts(filters).toString());
		Carousel applets = (Carousel) carousel.findViewById(ViewIds.gallery);
		assertEquals(2, applets.getAdapter().getCount());

		// RadioGroup.check takes a button id, not a child index; after it only one applet is left
		// in the carousel.
		filters.check(3);
		assertEquals(1, applets.getAdapter().getCount());
		applets.performItemClick(applets.getChildAt(0), 0, 0);
		next = nextScreen(carousel);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("watching", next.getStringExtra("applet"));
		assertEquals("Watching", ((TextView) open(next).findViewById(ViewIds.appletTitle)).getText().toString());
	}

	@Test
	public void job25QuestionnaireFlatAndDecisionTreeFindApplets() throws Exception {
		HomeActivity home = openHome("showcase", "Homes", "Finder");
		AppletSelectorActivity flat = open(tap(home, "Quiz"));
		// Choices are spinner positions. 1,1 matches nothing, and the refusal arrives as a toast;
		// 1,0 then yields two applet ids, "carhome;videos".
		answer(flat, 1, 1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Error: Nothing fits watching on the road".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		answer(flat, 1, 0);
		Intent next = nextScreen(flat);
		assertEquals("carhome;videos", next.getStringExtra("applets"));
		SetAppletActivity found = open(next);
		assertEquals("[[Videos]]", rows(found.getListView()).toString());
		found.getListView().performItemClick(null, 0, 0);
		next = nextScreen(found);
		assertEquals(RssFeedListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("videorss", next.getStringExtra("rssType"));

		AppletSelectorActivity tree = open(tap(home, "Guided"));
		// In the decision tree each answer leads either to the next question, passed as
		// questionId, or to the applet list.
		answer(tree, 0);
		next = nextScreen(tree);
		assertEquals("q2", next.getStringExtra("questionId"));
		tree = open(next);
		answer(tree, 1);
		next = nextScreen(tree);
		assertEquals(SetAppletActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("[[Ads]]", rows(((SetAppletActivity) open(next)).getListView()).toString());
	}
}
