/*
 * UI-thread Runnable that shows the app update dialog, id 2, for the controller's activity.
 */
package com.dalralia.android.common.adl.ui.home;

class ShowUpdateDialogTask
	implements Runnable
{
	final HomeDialogController controller;

	ShowUpdateDialogTask(HomeDialogController controller)
	{
		this.controller = controller;
	}

	@Override
	public void run()
	{
		this.controller.activity.showDialog(2);
	}
}
