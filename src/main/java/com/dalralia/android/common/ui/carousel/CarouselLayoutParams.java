/*
 * Layout params that carry per-child carousel state (index, x/y/z offsets, transform matrix,
 * alpha, scale, rotation, depth) beside the usual width and height; the constructors only delegate
 * to ViewGroup.LayoutParams.
 */
package com.dalralia.android.common.ui.carousel;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class CarouselLayoutParams extends ViewGroup.LayoutParams {

	int childIndex;

	float xOffset;

	float yOffset;

	float zOffset;

	Matrix transform;

	float alpha;

	float scale;

	float rotation;

	float depth;

	public CarouselLayoutParams(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CarouselLayoutParams(int width, int height) {
		super(width, height);
	}

	public CarouselLayoutParams(ViewGroup.LayoutParams source) {
		super(source);
	}

}
