/*
 * Click handler that opens the activity's current link and title through the app-wide view
 * controller.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;

import com.dalralia.android.common.adl.ui.AdlApp;

class BinderItemActionClickListener implements View.OnClickListener {
    final ViewBinderItemActivity activity;
    
    BinderItemActionClickListener(ViewBinderItemActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		// The link and title are read from the activity on each click, so the values the activity
		// holds when tapped are the ones used.
		AdlApp.getInstance().getViewController().openUrl(activity, activity.link, activity.title);
	}
}
