/*
 * Opens the applet picker when the view is clicked, choosing the carousel or the plain list screen
 * from the account's "appletsview" setting.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.Intent;
import android.view.View;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.applet.SetAppletActivity;
import com.dalralia.android.common.adl.ui.applet.SetAppletCarouselActivity;

class AppletClickListener
	implements View.OnClickListener
{
	final HomeActivity activity;

	AppletClickListener(HomeActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(View v)
	{
		Intent i;
		String view = AdlApp.getInstance().getAccount().getValue("appletsview");
		// A missing setting, or any value other than "carousel", falls back to the list screen.
		if ((view != null) && (view.equals("carousel")))
			i = new Intent(v.getContext(), SetAppletCarouselActivity.class);
		else
			i = new Intent(v.getContext(), SetAppletActivity.class);
		this.activity.startActivity(i);
	}
}
