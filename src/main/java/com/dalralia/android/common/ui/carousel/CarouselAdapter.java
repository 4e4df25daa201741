/*
 * Base adapter whose item views are bare ImageViews filled by an ImageLoader. Subclasses supply
 * only the image URL for each position, and getView recycles or creates the view and asks the
 * loader to fill it.
 */
package com.dalralia.android.common.ui.carousel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalralia.android.common.ui.image.ImageLoader;
import com.dalralia.android.common.ui.image.ImageOptions;

public abstract class CarouselAdapter extends BaseAdapter {
	
	private Context context;

	private ImageLoader imageLoader;

	private boolean cacheEnabled;

	public CarouselAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
		cacheEnabled = true;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is assumed to be an ImageView made by this method; new ones scale the
		// image to fit inside the view without cropping.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		String url = getImageUrl(position);
		// A null URL skips loading and returns the view as it is.
		if (url != null) {
			ImageOptions options = new ImageOptions();
			options.setShowReflection(cacheEnabled);
			imageLoader.loadImage(imageView, url, options);
		}
		return imageView;
	}

	public abstract String getImageUrl(int position);

}
