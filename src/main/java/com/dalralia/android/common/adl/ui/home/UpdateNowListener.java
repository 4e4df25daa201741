/*
 * Update Now stores the offered version as shown, dismisses the dialog, and opens the update URL;
 * openAppUpdate also finishes the home screen.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class UpdateNowListener
	implements DialogInterface.OnClickListener
{
	final HomeDialogController controller;

	UpdateNowListener(HomeDialogController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.controller.markUpdateDialogShown();
		dialog.dismiss();
		this.controller.openAppUpdate();
	}
}
