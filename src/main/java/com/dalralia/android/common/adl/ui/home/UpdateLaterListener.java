/*
 * Remind Later stores the offered version as shown, so the automatic check skips it until a
 * different version appears; then the dialog is cancelled.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class UpdateLaterListener
	implements DialogInterface.OnClickListener
{
	final HomeDialogController controller;

	UpdateLaterListener(HomeDialogController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.controller.markUpdateDialogShown();
		dialog.cancel();
	}
}
