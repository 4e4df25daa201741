/*
 * View click handler that passes every click to the stored activity's confirmThenNavigate method.
 */
package com.dalralia.android.common.adl.ui.web;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	final WebActivity activity;
	
	ReloadClickListener(WebActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.confirmThenNavigate();
	}
}
