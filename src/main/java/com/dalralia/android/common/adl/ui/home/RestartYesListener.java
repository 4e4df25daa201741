/*
 * Accepting stores the offered content version as shown, dismisses the dialog, then resets the app
 * and relaunches the init screen through the controller.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class RestartYesListener
	implements DialogInterface.OnClickListener
{
	final HomeDialogController controller;

	RestartYesListener(HomeDialogController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.controller.markRestartDialogShown();
		dialog.dismiss();
		this.controller.confirmRestart();
	}
}
