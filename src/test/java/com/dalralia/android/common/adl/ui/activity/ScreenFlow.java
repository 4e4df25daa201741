package com.dalralia.android.common.adl.ui.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalralia.android.common.adl.ui.init.InitFlow;

import java.util.ArrayList;
import java.util.List;

/** Test helpers for the screens: tapping what the user sees, and reading what a screen shows. */
public final class ScreenFlow {
	private ScreenFlow() {
	}

	/** Taps the item labelled with the text (the clickable view around it) and returns the screen it starts. */
	public static Intent tap(Activity a, String label) throws Exception {
		View v = find(a.getWindow().getDecorView(), label);
		assertNotNull("no " + label + " on " + texts(a), v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		return InitFlow.nextScreen(a);
	}

	/** The shown TextView with exactly this text, or null. */
	public static TextView find(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the shown TextViews of the screen, in layout order. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
