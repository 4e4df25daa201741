/*
 * Shows the restart dialog (id 3) on the UI thread and logs any exception from showDialog, so it
 * does not escape the UI thread.
 */
package com.dalralia.android.common.adl.ui.home;

import android.util.Log;

class ShowAdlUpdateDialogTask
	implements Runnable
{
	final UpdateCheckThread thread;

	ShowAdlUpdateDialogTask(UpdateCheckThread thread)
	{
		this.thread = thread;
	}

	@Override
	public void run()
	{
		try
		{
			this.thread.controller.activity.showDialog(3);
		}
		catch (Exception e)
		{
			Log.w(HomeDialogController.TAG, "Unable to open ADL updated dialog", e);
		}
	}
}
