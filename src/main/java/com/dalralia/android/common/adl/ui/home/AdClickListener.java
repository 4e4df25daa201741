package com.dalralia.android.common.adl.ui.home;

import android.view.View;

import com.dalralia.android.common.adl.ui.AdlApp;

/**
 * Opens the ad bar's target URL with the title "Ad".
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
