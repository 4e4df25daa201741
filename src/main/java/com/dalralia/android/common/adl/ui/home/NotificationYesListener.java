/*
 * Accepting stores the enquiry time so the prompt is not repeated for the same item, closes the
 * dialog, and opens the notifications screen.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class NotificationYesListener
	implements DialogInterface.OnClickListener
{
	final HomeDialogController controller;

	NotificationYesListener(HomeDialogController controller)
	{
		this.controller = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.controller.markNotificationsEnquired();
		dialog.dismiss();
		this.controller.openNotifications();
	}
}
