/*
 * Click handler that starts a download of the activity's current link and passes its title along.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;

import com.dalralia.android.common.adl.ui.download.DownloadIntents;

class BinderItemDownloadClickListener implements View.OnClickListener {
    final ViewBinderItemActivity activity;
    
    BinderItemDownloadClickListener(ViewBinderItemActivity activity) {
    	this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		// The link and title are read on each click rather than captured when the listener is
		// built.
		DownloadIntents.download(activity, activity.link, activity.title);
	}
}
