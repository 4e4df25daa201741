/*
 * Adapter for the slides gallery. For each position it reuses the recycled view or inflates
 * list_item_slide, then has the activity's dialog manager load the slide link's URL into the icon
 * ImageView.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Link;

import java.util.List;

class SlideAdapter extends ArrayAdapter<Link> {
	final SlidesActivity activity;
	SlideAdapter(SlidesActivity activity, final Context context, final int textViewResourceId, final List<Link> objects) {
		super(context, textViewResourceId, objects);
		this.activity = activity;
	}
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view;
		// A recycled view may still show an earlier slide, so the image is loaded again on every
		// call, not only after inflation.
		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(LayoutIds.list_item_slide, parent, false);
		} else {
			view = convertView;
		}
		final Link slide = getItem(position);
		final ImageView image = (ImageView)view.findViewById(ViewIds.icon);
		activity.getDialogManager().loadImage(image, slide.getUrl());
		return view;
	}
}
