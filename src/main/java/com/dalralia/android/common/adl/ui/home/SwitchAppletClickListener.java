/*
 * Calls openAppletSelector on the stored HomeActivity for any click, ignoring the view it
 * receives.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

/**
 * Opens the applet selector.
 */
class SwitchAppletClickListener
	implements View.OnClickListener
{
	final HomeActivity activity;

	SwitchAppletClickListener(HomeActivity a)
	{
		this.activity = a;
	}
	@Override
	public void onClick(View v) {
		this.activity.openAppletSelector();
	}
}
