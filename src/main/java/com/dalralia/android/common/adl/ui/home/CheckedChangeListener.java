/*
 * Applies this button's fixed filter value to the carousel adapter when the button becomes
 * checked.
 */
package com.dalralia.android.common.adl.ui.home;

import android.widget.CompoundButton;

import com.dalralia.android.common.adl.ui.activity.AdlCarouselAdapter;

class CheckedChangeListener
	implements CompoundButton.OnCheckedChangeListener
{
	final HomeActivity activity;
	private final AdlCarouselAdapter listener;
	private final String value;

	CheckedChangeListener(HomeActivity a, AdlCarouselAdapter listener, String value)
	{
		this.activity = a;
		this.listener = listener;
		this.value = value;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Unchecking does nothing, so the filter only changes when another button is checked.
		if (isChecked)
			this.listener.setFilter(this.value);
	}
}
