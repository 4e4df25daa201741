/*
 * Click handler that opens the notifications screen through the activity's openNotifications.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class OpenUpdateClickListener
	implements View.OnClickListener
{
	final HomeActivity activity;

	OpenUpdateClickListener(HomeActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.openNotifications();
	}
}
