/*
 * Calls finishIntro on its IntroActivity for every click, whichever view fired it.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

/**
 * Closes the web intro (its skip button).
 */
class IntroSignUpClickListener
	implements View.OnClickListener
{
	final IntroActivity activity;

	IntroSignUpClickListener(IntroActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.finishIntro();
	}
}
