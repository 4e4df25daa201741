/*
 * Reads the activity from its controller's field when it runs, not when it is built, then asks it
 * to show dialog id 1.
 */
package com.dalralia.android.common.adl.ui.home;

/**
 * Posted to the UI thread to show dialog 1, the new notifications dialog.
 */
class ShowNotificationDialogTask
	implements Runnable
{
	final HomeDialogController controller;

	ShowNotificationDialogTask(HomeDialogController controller)
	{
		this.controller = controller;
	}

	@Override
	public void run()
	{
		this.controller.activity.showDialog(1);
	}
}
