/*
 * View click handler that forwards every click to the stored activity's goHome method.
 */
package com.dalralia.android.common.adl.ui.web;

import android.view.View;

class HomeClickListener implements View.OnClickListener {
	final WebActivity activity;
	
	HomeClickListener(WebActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.goHome();
	}
}
