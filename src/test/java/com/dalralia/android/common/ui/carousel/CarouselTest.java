/*
 * Drives a Carousel inside a Robolectric activity, with a five-item adapter and listeners that
 * record what is selected and what is clicked. showCarousel builds it at 600 by 200 and idles the
 * main looper so that layout has run. centerX reads an item's center from its layout bounds plus
 * the horizontal offset kept in its CarouselLayoutParams. The first test checks layout,
 * setSelection and a tap that scrolls. The second shifts the children by hand and calls
 * onScrollFinished to see which item settles in the middle, first with wrap off and then with wrap
 * on.
 */
package com.dalralia.android.common.ui.carousel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The carousel laying out its adapter's items, selecting, scrolling and reporting taps. */
@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

	/**
	 * Five items named by letter from their position (0 gives "a", 4 gives "e") and with no image
	 * URLs, so the recorded selections and clicks read as letters.
	 */
	private static class LetterAdapter extends CarouselAdapter {
		LetterAdapter(Context context) {
			super(context, null);
		}

		public int getCount() {
			return 5;
		}

		public Object getItem(int position) {
			return String.valueOf((char) ('a' + position));
		}

		public long getItemId(int position) {
			return position;
		}

		public String getImageUrl(int position) {
			return null;
		}
	}

	/**
	 * Items reported to onItemSelected, in order, with null for onNothingSelected. JUnit makes a
	 * new instance for each test, so the list holds only the carousels of one test.
	 */
	private final List<Object> selections = new ArrayList<Object>();

	/**
	 * Items reported to onItemClick, in order.
	 */
	private final List<Object> clicks = new ArrayList<Object>();

	/** A linear carousel of five items, 600x200 in an activity, so items are 200 pixels apart. */
	private Carousel showCarousel(boolean wrap) {
		// setup() takes the activity from create through resume, so it can host the view.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Carousel carousel = new Carousel(activity, null);
		carousel.setWrapEnabled(wrap);
		carousel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selections.add(parent.getAdapter().getItem(position));
			}

			public void onNothingSelected(AdapterView<?> parent) {
				selections.add(null);
			}
		});
		carousel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicks.add(parent.getAdapter().getItem(position));
			}
		});
		carousel.setAdapter(new LetterAdapter(activity));
		// The fixed 600x200 size puts the middle at x=300. With items 200 apart, item 0 centers at
		// 300 and item 1 at 500.
		activity.setContentView(carousel, new ViewGroup.LayoutParams(600, 200));
		// Runs the pending main-looper tasks, so layout and any callbacks it posts have run before
		// the test reads the children.
		shadowOf(Looper.getMainLooper()).idle();
		return carousel;
	}

	/**
	 * Assumes child index equals adapter position, which holds here because all five items are
	 * laid out as children.
	 */
	private static float centerX(Carousel carousel, int position) {
		View child = carousel.getChildAt(position);
		return (child.getLeft() + child.getRight()) / 2f + ((CarouselLayoutParams) child.getLayoutParams()).xOffset;
	}

	private static void tap(Carousel carousel, float x, float y) {
		// A down and an up at the same point, 50 ms apart and with no move in between, so the
		// gesture reads as a tap and not as a drag.
		long now = SystemClock.uptimeMillis();
		carousel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		carousel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Runs the scroll animation frame by frame while the clock moves on. */
	private static void finishScrolling() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// At most 100 frames of 20 ms, that is 2 seconds of clock, so a scroll that never settles
		// ends the loop instead of hanging the test.
		for (int frame = 0; frame < 100 && !looper.isIdle(); frame++) {
			// The clock moves before each task, so the animation sees time pass when the task
			// runs.
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			looper.runOneTask();
		}
	}

	@Test
	public void laysOutSelectsAndReportsTappedItems() {
		Carousel carousel = showCarousel(false);
		assertEquals(5, carousel.getChildCount());
		// Before any selection, item 0 sits in the middle at 300 and item 1 sits 200 to its right.
		assertEquals(300f, centerX(carousel, 0), 0.5f);
		assertEquals(500f, centerX(carousel, 1), 0.5f);

		carousel.setSelection(2);
		assertEquals(2, carousel.getSelectedItemPosition());
		assertSame(carousel.getChildAt(2), carousel.getSelectedView());
		assertEquals("[c]", selections.toString());
		// Selecting 2 moves it to the middle. Item 0, two places to its left, is then at 300 -
		// 2*200 = -100.
		assertEquals(300f, centerX(carousel, 2), 0.5f);
		assertEquals(-100f, centerX(carousel, 0), 0.5f);

		// Tapping the item right of the middle reports it, then scrolls it to the middle.
		tap(carousel, centerX(carousel, 3), 100);
		// The click is reported at once, before any scroll frame has run.
		assertEquals("[d]", clicks.toString());
		finishScrolling();
		// Only when the scroll settles is d selected, after the c from setSelection.
		assertEquals("[c, d]", selections.toString());
		assertEquals(300f, centerX(carousel, 3), 0.5f);
	}

	@Test
	public void scrollingPastTheEndsWrapsOnlyWhenEnabled() {
		Carousel plain = showCarousel(false);
		// Shifting every child 200 to the right leaves no item in the middle. With wrap off,
		// finishing the scroll keeps item 0 selected.
		Carousel.offsetChildren(plain, 200);
		plain.onScrollFinished();
		assertEquals(0, plain.getSelectedItemPosition());
		// From the last item, a shift of 200 to the left likewise keeps 4 selected.
		plain.setSelection(4);
		Carousel.offsetChildren(plain, -200);
		plain.onScrollFinished();
		assertEquals(4, plain.getSelectedItemPosition());

		Carousel wrapping = showCarousel(true);
		Carousel.offsetChildren(wrapping, 200);
		wrapping.onScrollFinished();
		// With wrap on, the same shift settles on e, the last item.
		assertEquals(4, wrapping.getSelectedItemPosition());
		// The first item now sits one place to the right of the last, in the middle.
		assertEquals(500f, centerX(wrapping, 0), 0.5f);
		// Shifting back 200 to the left brings a to the middle, at position 0.
		Carousel.offsetChildren(wrapping, -200);
		wrapping.onScrollFinished();
		assertEquals(0, wrapping.getSelectedItemPosition());
		// No callback is expected when the selection stays put. The list is therefore e from
		// setSelection(4), then e and a from the wrapping carousel.
		assertEquals("[e, e, a]", selections.toString());
	}
}
