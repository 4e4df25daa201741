/*
 * Orders carousel child indices for sorting: indices with a child view come before those without,
 * two missing ones keep ascending index order, and two present ones are ranked by
 * Carousel.compareViews.
 */
package com.dalralia.android.common.ui.carousel;

import android.view.View;

import java.util.Comparator;

class PositionComparator implements Comparator<Integer> {

	final Carousel carousel;

	PositionComparator(Carousel carousel) {
		this.carousel = carousel;
	}

	public int comparePositions(Integer position0, Integer position1) {
		View v0 = carousel.getChildAt(position0);
		View v1 = carousel.getChildAt(position1);
		if (v0 == null) {
			if (v1 == null) {
				return position0 - position1;
			} else {
				return 1;
			}
		} else if (v1 == null) {
			return -1;
		} else {
			return Carousel.compareViews(carousel, v0, v1);
		}
	}

	public int compare(Integer a, Integer b) {
		return comparePositions(a, b);
	}

}
