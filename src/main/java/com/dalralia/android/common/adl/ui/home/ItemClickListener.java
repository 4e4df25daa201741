/*
 * Takes the Screen at the clicked position from the list's adapter and hands it to the activity to
 * launch; the adapter must hold Screen items, or the cast fails.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Screen;

class ItemClickListener
	implements AdapterView.OnItemClickListener
{
	final HomeActivity activity;

	ItemClickListener(HomeActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		Screen item = (Screen)((Adapter)parent.getAdapter()).getItem(position);
		this.activity.launchScreen(item);
	}
}
