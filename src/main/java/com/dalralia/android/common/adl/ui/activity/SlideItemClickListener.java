/*
 * Opens the tapped slide: the item at the clicked position is read from the gallery's adapter as a
 * Link and passed to SlidesActivity.openLink.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Link;

class SlideItemClickListener implements AdapterView.OnItemClickListener {
	final SlidesActivity activity;
	SlideItemClickListener(SlidesActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Link link = (Link)parent.getAdapter().getItem(position);
		activity.openLink(link);
	}
}
