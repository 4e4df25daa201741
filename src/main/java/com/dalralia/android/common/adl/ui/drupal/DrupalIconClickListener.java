package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;

/**
 * Opens the node list for a content item when its grid icon is clicked.
 */
class DrupalIconClickListener implements View.OnClickListener {
	final DrupalActivity activity;
	private final DrupalContentItem item;
	
	DrupalIconClickListener(DrupalActivity activity, DrupalContentItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		// The item's label is used as the node list title.
		activity.openNodeList(this.item, this.item.getLabel());
	}
}
