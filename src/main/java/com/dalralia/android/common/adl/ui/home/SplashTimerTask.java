/*
 * Runs on the Timer's own thread, not the UI thread, and calls finishIntro on its IntroActivity
 * when fired.
 */
package com.dalralia.android.common.adl.ui.home;

import java.util.TimerTask;

/**
 * Closes the intro when its display time is over.
 */
class SplashTimerTask
	extends TimerTask
{
	final IntroActivity activity;

	SplashTimerTask(IntroActivity a)
	{
		this.activity = a;
	}

	@Override
	public void run()
	{
		this.activity.finishIntro();
	}
}
