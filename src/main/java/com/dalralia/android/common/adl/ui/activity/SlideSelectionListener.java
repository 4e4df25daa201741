/*
 * Keeps the title text and page indicator in step with the gallery's selected slide. Selection
 * events also arrive mid-fling, because SlidesActivity enables callbacks during flings.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Link;

class SlideSelectionListener implements AdapterView.OnItemSelectedListener {
	final SlidesActivity activity;
	SlideSelectionListener(SlidesActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Link link = (Link)parent.getAdapter().getItem(position);
		activity.titleView.setText(link.getTitle());
		activity.pageControl.setCurrentPage(position);
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		activity.titleView.setText("");
		// With nothing selected, the title is emptied and the indicator is given -1 instead of a
		// page index.
		activity.pageControl.setCurrentPage(-1);
	}
}
