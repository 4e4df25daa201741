/*
 * Declining the restart stores the offered content version as shown, so checkCacheUpdate stops
 * prompting for it; then the dialog is cancelled.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class RestartNoListener
	implements DialogInterface.OnClickListener
{
	final HomeDialogController controller;

	RestartNoListener(HomeDialogController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.controller.markRestartDialogShown();
		dialog.cancel();
	}
}
