/*
 * View click handler that finishes the stored activity on any click, closing that screen.
 */
package com.dalralia.android.common.adl.ui.web;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final WebActivity activity;
	
	CloseClickListener(WebActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
