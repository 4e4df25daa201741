/*
 * Resets the carousel selection whenever the adapter reports a change or an invalidation: position
 * 0 if the adapter has items, otherwise -1 for no selection.
 */
package com.dalralia.android.common.ui.carousel;

import android.database.DataSetObserver;

class CarouselDataObserver extends DataSetObserver {

	final Carousel carousel;

	CarouselDataObserver(Carousel carousel) {
		this.carousel = carousel;
	}

	@Override
	public void onChanged() {
		carousel.setSelection(carousel.adapter.getCount() > 0 ? 0 : -1);
	}

	@Override
	public void onInvalidated() {
		onChanged();
	}

}
