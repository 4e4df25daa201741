/*
 * Runs a PrepareUpdateTask behind a "Preparing for update" notice, which ends in a forced app
 * version check.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class PrepareUpdateClickListener
	implements View.OnClickListener
{
	final HomeActivity activity;

	PrepareUpdateClickListener(HomeActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.showNotice(new PrepareUpdateTask(), "Preparing for update");
	}
}
