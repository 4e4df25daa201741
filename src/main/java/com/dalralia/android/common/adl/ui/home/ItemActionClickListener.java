/*
 * Starts this button's screen through the view controller and reports any failure through the
 * activity's delegate, so the exception does not escape the click handler.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;

class ItemActionClickListener
	implements View.OnClickListener
{
	final HomeActivity activity;
	private final Screen item;

	ItemActionClickListener(HomeActivity a, Screen item)
	{
		this.activity = a;
		this.item = item;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			AdlApp.getInstance().getViewController().startScreen(this.activity, this.item);
		}
		catch (Exception e)
		{
			this.activity.delegate.showError(e);
		}
	}
}
