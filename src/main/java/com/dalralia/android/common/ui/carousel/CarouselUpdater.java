/*
 * Wraps carousel.update() in a Runnable so it can be queued for later execution.
 */
package com.dalralia.android.common.ui.carousel;

class CarouselUpdater implements Runnable {

	final Carousel carousel;

	CarouselUpdater(Carousel carousel) {
		this.carousel = carousel;
	}

	@Override
	public void run() {
		carousel.update();
	}

}
