/*
 * Uses reflection over the constant classes to compare hard-coded resource ids with the ids
 * resolved by name at run time, and inflates every layout they list. intConstants gathers static
 * int fields. checkIds collects every mismatch into one list, so a single run reports all of them.
 * The styleable test splits the Array_attr field names into their parts. The inflate test uses the
 * app theme so that theme attributes resolve.
 */
package com.dalralia.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The code holds resource ids as numbers; aapt must give each name exactly that number, and every
 * layout must inflate.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	/**
	 * Robolectric's application, whose resources come from the built package.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources res = context.getResources();

	private static List<Field> intConstants(Class<?> c) {
		List<Field> out = new ArrayList<Field>();
		for (Field f : c.getDeclaredFields()) {
			// Only static int fields count, so int[] fields such as the styleable arrays are
			// skipped.
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
				out.add(f);
			}
		}
		return out;
	}

	private void checkIds(Class<?> c, String type, List<String> wrong) throws Exception {
		List<Field> fields = intConstants(c);
		// An empty class would pass without checking anything, so each class must hold at least
		// one constant.
		assertTrue(c.getName() + " has constants", !fields.isEmpty());
		for (Field f : fields) {
			// getIdentifier returns 0 for an unknown name, which then shows up as a mismatch
			// ending in "= 0x0".
			int id = res.getIdentifier(f.getName(), type, context.getPackageName());
			if (id != f.getInt(null)) {
				wrong.add(c.getSimpleName() + "." + f.getName() + " = 0x" + Integer.toHexString(f.getInt(null))
						+ ", built " + type + " = 0x" + Integer.toHexString(id));
			}
		}
	}

	@Test
	public void everyConstantIsTheBuiltIdOfItsName() throws Exception {
		List<String> wrong = new ArrayList<String>();
		checkIds(LayoutIds.class, "layout", wrong);
		checkIds(com.dalralia.android.ciscolib.LayoutIds.class, "layout", wrong);
		checkIds(ViewIds.class, "id", wrong);
		checkIds(com.dalralia.android.ciscolib.ViewIds.class, "id", wrong);
		checkIds(DrawableIds.class, "drawable", wrong);
		checkIds(StringRes.class, "string", wrong);
		checkIds(MimeTypeRes.class, "raw", wrong);
		checkIds(ScreenLayoutIds.class, "menu", wrong);
		assertEquals(String.join("\n", wrong), 0, wrong.size());
	}

	@Test
	public void styleableArraysHoldTheAttrsTheirIndexesName() throws Exception {
		int checked = 0;
		for (Field index : intConstants(StyleableRes.class)) {
			String name = index.getName();
			// Names split at the first underscore into array and attribute. A name like
			// "Carousel_android_orientation" would give the array Carousel and the attribute
			// android_orientation, which is looked up in the android package as orientation.
			int cut = name.indexOf('_');
			int[] array = (int[]) StyleableRes.class.getField(name.substring(0, cut)).get(null);
			String attr = name.substring(cut + 1);
			int expected = attr.startsWith("android_")
					? res.getIdentifier(attr.substring(8), "attr", "android")
					: res.getIdentifier(attr, "attr", context.getPackageName());
			assertTrue(name, expected != 0);
			assertEquals(name, expected, array[index.getInt(null)]);
			checked++;
		}
		// The number of index constants must equal the total length of the three arrays, so an
		// array slot without an index, or indexes for some other array, changes the count.
		assertEquals(StyleableRes.PageControl.length + StyleableRes.SegmentedControlButton.length
				+ StyleableRes.Carousel.length, checked);
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		int theme = res.getIdentifier("AppTheme", "style", context.getPackageName());
		LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context, theme));
		// The TreeMap sorts layouts by name; a library layout with the same name as an app layout
		// replaces it here.
		Map<String, Integer> layouts = new TreeMap<String, Integer>();
		for (Field f : intConstants(LayoutIds.class)) {
			layouts.put(f.getName(), f.getInt(null));
		}
		for (Field f : intConstants(com.dalralia.android.ciscolib.LayoutIds.class)) {
			layouts.put(f.getName(), f.getInt(null));
		}
		List<String> failed = new ArrayList<String>();
		for (Map.Entry<String, Integer> layout : layouts.entrySet()) {
			try {
				// Inflating with a null parent needs no root view; a failure is recorded rather
				// than stopping the loop.
				assertTrue(layout.getKey(), inflater.inflate(layout.getValue(), null) != null);
			} catch (RuntimeException e) {
				Throwable cause = e;
				// The innermost cause names the real error, such as a missing class, rather than
				// the wrapping InflateException.
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				failed.add(layout.getKey() + ": " + cause);
			}
		}
		assertEquals(String.join("\n", failed), 0, failed.size());
	}
}
