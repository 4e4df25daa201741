/*
 * Animates carousel movement frame by frame. fling or scrollBy starts a Scroller and posts this
 * runnable; each run shifts the children by the change since the last frame and reposts until the
 * scroller finishes, then notifies the carousel.
 */
package com.dalralia.android.common.ui.carousel;

import android.widget.Scroller;

class CarouselScroller implements Runnable {

	private Scroller scroller;

	private int lastOffset;
	
	final Carousel carousel;

	public CarouselScroller(Carousel carousel) {
		this.carousel = carousel;
		scroller = new Scroller(carousel.getContext());
	}

	public void fling(int velocity) {
		cancel();
		if (velocity != 0) {
			// A negative velocity starts at the top of the 0..MAX_VALUE range so the position has
			// room to decrease; a positive one starts at 0.
			lastOffset = velocity < 0 ? Integer.MAX_VALUE : 0;
			scroller.fling(lastOffset, 0, velocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
			carousel.post(this);
		}
	}

	public void scrollBy(int amount) {
		cancel();
		if (amount != 0) {
			lastOffset = 0;
			scroller.startScroll(0, 0, amount, 0, carousel.animationDuration);
			carousel.post(this);
		}
	}

	public void cancel() {
		carousel.removeCallbacks(this);
		scroller.forceFinished(true); // don't compute final offset
	}

	public boolean isFinished() {
		return scroller.isFinished();
	}

	@Override
	public void run() {
		boolean more = scroller.computeScrollOffset();
		int offset = scroller.getCurrX();
		// Only the difference is applied: for scrollBy(120), frames reading 30, 75 and 120 shift
		// the children by 30, 45 and 45.
		int delta = offset - lastOffset;
		Carousel.offsetChildren(carousel, delta);
		if (more) {
			lastOffset = offset;
			carousel.post(this);
		} else {
			carousel.onScrollFinished();
		}
	}
}
