/*
 * Any click calls finishIntro on the stored IntroActivity, the same action SplashTimerTask takes
 * when its time runs out.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

/**
 * Closes the image intro (its skip button).
 */
class IntroSignUpAltClickListener
	implements View.OnClickListener
{
	final IntroActivity activity;

	IntroSignUpAltClickListener(IntroActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.finishIntro();
	}
}
