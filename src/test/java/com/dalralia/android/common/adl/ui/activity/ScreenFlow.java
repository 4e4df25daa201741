/*
 * Drives screens the way a user does. A screen is either found by name in the current applet and
 * launched through the view controller, or found by a visible label whose clickable ancestor is
 * clicked. Both return the Intent started next, through InitFlow.nextScreen. The text readers walk
 * the view tree depth first and skip hidden views. The menu helpers build a list row's context
 * menu and list its visible titles.
 */
package com.dalralia.android.common.adl.ui.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.init.InitFlow;

import java.util.ArrayList;
import java.util.List;

/** Test helpers for the screens: starting one, tapping what the user sees, and reading what a screen shows. */
public final class ScreenFlow {
	private ScreenFlow() {
	}

	/**
	 * Starts the current applet's screen of that name (or a screen of a list of it) from the activity as Home does and
	 * returns the screen it starts.
	 */
	public static Intent startScreen(Activity a, String name) throws Exception {
		// The list is a copy because sub-screens are appended while looping, which walks the
		// applet's screen tree breadth first until a name matches.
		List<Screen> screens = new ArrayList<Screen>(AdlApp.getInstance().getCurrentApplet().getScreens());
		for (int i = 0; i < screens.size(); i++) {
			screens.addAll(screens.get(i).getSubScreens());
			if (screens.get(i).getName().equals(name)) {
				// The screen is launched through the app's view controller, the same path Home
				// uses.
				AdlApp.getInstance().getViewController().startScreen(a, screens.get(i));
				return InitFlow.nextScreen(a);
			}
		}
		throw new AssertionError("no screen " + name);
	}

	/** Taps the item labelled with the text (the clickable view around it) and returns the screen it starts. */
	public static Intent tap(Activity a, String label) throws Exception {
		View v = find(a.getWindow().getDecorView(), label);
		assertNotNull("no " + label + " on " + texts(a), v);
		// The label is often a child of the row or button that owns the click listener, so parents
		// are climbed until one has a listener.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		return InitFlow.nextScreen(a);
	}

	/** The shown TextView with exactly this text, or null. */
	public static TextView find(View v, String text) {
		// Hidden views are ignored, so a label on an inactive page is not found; the search is
		// depth first and returns the first match.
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
		return texts(a.getWindow().getDecorView());
	}

	/** The texts of the shown TextViews under the view, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Empty texts are skipped; a TextView that is hidden or empty adds nothing, because it is
		// not a ViewGroup.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The context menu that a long press on the list's row at that position opens. */
	public static ContextMenuBuilder contextMenu(ListActivity a, int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(a);
		// The row view is null and the id equals the position, matching what performItemClick is
		// given in the tests.
		a.onCreateContextMenu(menu, a.getListView(), new AdapterContextMenuInfo(null, position, position));
		return menu;
	}

	/** The titles of a menu's visible entries, in order. */
	public static List<String> visibleTitles(Menu menu) {
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				// String.valueOf turns a missing title into the text null rather than failing.
				entries.add(String.valueOf(menu.getItem(i).getTitle()));
			}
		}
		return entries;
	}
}
