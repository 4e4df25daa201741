package com.dalralia.android.common.adl.ui.autoform;

import static com.dalralia.android.common.adl.ui.activity.ScreenFlow.tap;
import static com.dalralia.android.common.adl.ui.activity.ScreenFlow.texts;
import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.type;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;
import com.dalralia.android.common.adl.ui.web.WebActivity;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Forms (job 40), from Home of the stand-in's Field Tools applet behind the licence: the screen's own form posted and
 * answered as a web page (or refused with the server's message), a form loaded from the screen's url sent by GET and
 * answered with a form, which is posted and answered as a feed or a dynamic list; the values that the form's formulas
 * show; a form that a global search answers, sent with no screen of the ADL behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoFormJobsTest extends OnFieldHome {
	/** Presses the form's submit button and waits until the form shows a message or an error, or opens its result. */
	private static Intent submit(final AutoFormActivity form) throws Exception {
		form.findViewById(ViewIds.submitButton).performClick();
		final Intent[] next = new Intent[1];
		waitUntil(() -> form.messageView.isShown() || error() != null || (next[0] = shadowOf(form).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The message of the error dialog that shows, or null. */
	private static String error() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && "Error".equals(String.valueOf(shadowOf(dialog).getTitle()))
				? String.valueOf(shadowOf(dialog).getMessage()) : null;
	}

	private static String message(AutoFormActivity form) {
		return form.messageView.isShown() ? form.messageView.getText().toString() : null;
	}

	private static Spinner spinner(View v) {
		return first(v, Spinner.class);
	}

	/** The first view of that type under the view, in layout order, or null. */
	private static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private boolean sent(String start) {
		synchronized (server.requests) {
			for (String r : server.requests) {
				if (r.startsWith(start)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void job40FormsAreCheckedSentAndAnsweredByReturnType() throws Exception {
		AutoFormActivity callback = open(tap(home, "Callback"));
		assertEquals(null, submit(callback));
		assertEquals("Please correct the errors below", message(callback));
		type(callback.findViewById(ViewIds.inputFields), "Ann", "ann");
		assertEquals(null, submit(callback));
		assertEquals("Please give a valid email address: ann", message(callback));
		type(callback.findViewById(ViewIds.inputFields), "Ann", "ann@localhost");
		Intent page = submit(callback);
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("html"), page.getStringExtra("html").contains("<dt>name</dt><dd>Ann</dd><dt>email</dt><dd>ann@localhost</dd>"));
		assertTrue(server.requests.toString(), sent("POST /forms/web name=Ann&email=ann%40localhost&"));
		WebActivity thanks = open(page);
		thanks.findViewById(ViewIds.doneButton).performClick();
		assertEquals(HomeActivity.class.getName(), nextScreen(thanks).getComponent().getClassName());

		String[] answers = { "rss", "RssFeedListActivity feedData", "dynlist", "DynListActivity data" };
		for (int i = 0; i < answers.length; i += 2) {
			final AutoFormActivity enquiry = open(tap(home, "Enquiry"));
			waitUntil(() -> spinner(enquiry.findViewById(ViewIds.inputFields)) != null);
			type(enquiry.findViewById(ViewIds.inputFields), "Pumps");
			spinner(enquiry.findViewById(ViewIds.inputFields)).setSelection(i / 2);
			Intent confirm = submit(enquiry);
			assertTrue(server.requests.toString(), sent("GET /forms/autoform?topic=Pumps&answer=" + answers[i] + "&"));
			AutoFormActivity form = open(confirm);
			assertEquals("Confirm", form.getTitle().toString());
			Intent result = submit(form);
			assertEquals(answers[i + 1].split(" ")[0], result.getComponent().getShortClassName().replaceAll(".*\\.", ""));
			assertTrue(result.getStringExtra(answers[i + 1].split(" ")[1]).contains("Pumps"));
		}
	}

	@Test
	public void job40FormulasShowTheirValuesAsTheUserTypes() throws Exception {
		final AutoFormActivity enquiry = open(tap(home, "Enquiry"));
		waitUntil(() -> spinner(enquiry.findViewById(ViewIds.inputFields)) != null);
		type(enquiry.findViewById(ViewIds.inputFields), "Pumps");
		assertEquals("[Topic, *, Pumps, Answer as, Feed, Answer within (days), 2, Reference, Re: Pumps, Urgency, 0.50]",
				texts(enquiry.findViewById(ViewIds.inputFields)).toString());
	}

	/** On a German device the slider shows its value with a comma and sends it with a point. */
	@Test
	@Config(qualifiers = "de-rDE")
	public void job40ASliderSendsItsValueOnAGermanDevice() throws Exception {
		final AutoFormActivity enquiry = open(tap(home, "Enquiry"));
		waitUntil(() -> spinner(enquiry.findViewById(ViewIds.inputFields)) != null);
		type(enquiry.findViewById(ViewIds.inputFields), "Pumps");
		first(enquiry.findViewById(ViewIds.inputFields), SeekBar.class).setProgress(3);
		assertTrue(texts(enquiry.findViewById(ViewIds.inputFields)).contains("0,75"));
		submit(enquiry);
		assertTrue(server.requests.toString(), sent("GET /forms/autoform?topic=Pumps&answer=rss&days=2&ref=Re%3A+Pumps&urgency=0.75&"));
	}

	@Test
	public void job40AFormThatASearchAnswersIsSent() throws Exception {
		// A global search whose return type is autoform opens the form that it answers as XML, with no screen of the ADL.
		Scanner answer = new Scanner(new URL(server.getBaseUrl() + "/files/enquiry.xml").openStream(), "UTF-8");
		AutoFormActivity results = open(new Intent(home, AutoFormActivity.class).putExtra("title", "Results")
				.putExtra("formXml", answer.useDelimiter("\\A").next()));
		answer.close();
		type(results.findViewById(ViewIds.inputFields), "Pumps");
		Intent confirm = submit(results);
		assertEquals(null, error());
		assertEquals(AutoFormActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("Confirm", open(confirm).getTitle().toString());
	}
}
