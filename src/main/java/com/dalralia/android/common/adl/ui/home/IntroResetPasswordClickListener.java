/*
 * Any click on the attached view calls skipIntroForApplet on the stored IntroActivity, and the
 * view argument is ignored.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

/**
 * Closes the web intro and keeps it from showing again for this applet.
 */
class IntroResetPasswordClickListener
	implements View.OnClickListener
{
	final IntroActivity activity;

	IntroResetPasswordClickListener(IntroActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.skipIntroForApplet();
	}
}
