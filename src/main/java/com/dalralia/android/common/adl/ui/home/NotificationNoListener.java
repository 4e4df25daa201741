/*
 * Declining stores the current time as the last enquiry, so the prompt returns only when the
 * notifications item gets a newer date; then the dialog is cancelled.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class NotificationNoListener
	implements DialogInterface.OnClickListener
{
	final HomeDialogController controller;

	NotificationNoListener(HomeDialogController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.controller.markNotificationsEnquired();
		dialog.cancel();
	}
}
