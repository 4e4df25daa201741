/*
 * Passes a click to the tab's onSelected and reports any exception through the activity's
 * delegate, so a failing action does not escape the click handler.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class ToolbarItemClickListener
	implements View.OnClickListener
{
	final HomeActivity activity;
	private final HomeTab item;

	ToolbarItemClickListener(HomeActivity a, HomeTab t)
	{
		this.activity = a;
		this.item = t;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			this.item.onSelected();
		}
		catch (Exception e)
		{
			this.activity.delegate.showError(e);
		}
	}
}
