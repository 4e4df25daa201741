/*
 * UpdateCheckThread posts this to the UI thread after a notifications check. It switches the
 * notification button between the on and off icons from the controller's flag, then refreshes the
 * toolbar.
 */
package com.dalralia.android.common.adl.ui.home;

import android.widget.ImageButton;

import com.dalralia.android.common.DrawableIds;

class NotificationIconUpdater
	implements Runnable
{
	final UpdateCheckThread thread;
	private final ImageButton button;

	NotificationIconUpdater(UpdateCheckThread thread, ImageButton button)
	{
		this.thread = thread;
		this.button = button;
	}

	@Override
	public void run()
	{
		if (this.thread.controller.newNotifications)
			this.button.setImageResource(DrawableIds.notifyon_nobg);
		else
			this.button.setImageResource(DrawableIds.notifyoff_nobg);
		this.thread.controller.activity.refreshToolbar();
	}
}
