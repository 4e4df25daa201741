/*
 * Calls skipIntroForApplet on its IntroActivity for any click, the same action
 * IntroResetPasswordClickListener takes.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

/**
 * Closes the image intro and keeps it from showing again for this applet.
 */
class IntroResetPasswordAltClickListener
	implements View.OnClickListener
{
	final IntroActivity activity;

	IntroResetPasswordAltClickListener(IntroActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.skipIntroForApplet();
	}
}
