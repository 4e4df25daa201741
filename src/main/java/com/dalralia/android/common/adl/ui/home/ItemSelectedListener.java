/*
 * Keeps the carousel label in step with the Screen selected in the adapter.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Screen;

class ItemSelectedListener
	implements AdapterView.OnItemSelectedListener
{
	final HomeActivity activity;

	ItemSelectedListener(HomeActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onItemSelected(AdapterView parent, View v, int position, long id)
	{
		Screen item = (Screen)((Adapter)parent.getAdapter()).getItem(position);
		this.activity.setCarouselLabel(item);
	}

	@Override
	public void onNothingSelected(AdapterView parent)
	{
		// setCarouselLabel must accept null, since it receives null when nothing is selected.
		this.activity.setCarouselLabel(null);
	}
}
