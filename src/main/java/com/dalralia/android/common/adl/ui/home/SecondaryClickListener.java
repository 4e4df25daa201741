package com.dalralia.android.common.adl.ui.home;

import android.view.View;

/**
 * Opens the applet selector.
 */
class SecondaryClickListener
	implements View.OnClickListener
{
	final HomeActivity activity;

	SecondaryClickListener(HomeActivity a)
	{
		this.activity = a;
	}
	@Override
	public void onClick(View v) {
		this.activity.openAppletSelector();
	}
}
