/*
 * Click handler that asks the activity for access whenever its view is tapped.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class MenuClickListener
	implements View.OnClickListener
{
	final HomeActivity activity;

	MenuClickListener(HomeActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.requestAccess();
	}
}
