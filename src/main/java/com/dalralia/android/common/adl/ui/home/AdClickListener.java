package com.dalralia.android.common.adl.ui.home;

import android.view.View;

import com.dalralia.android.common.adl.ui.AdlApp;

/**
 * Opens the URL with the title "Ad", taking the value from the applet store's record separator.
 */
class AdClickListener
	implements View.OnClickListener
{
	final HomeActivity activity;

	AdClickListener(HomeActivity a)
	{
		this.activity = a;
	}
	@Override
	public void onClick(View v) {
		AdlApp.getInstance().getViewController().openUrl(this.activity, AdlApp.getInstance().getAppletStore().getAdBarTarget(), "Ad");
	}
}
