/*
 * Dialog button handler that cancels the dialog, which runs any cancel listener set on it before
 * it closes.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{
	final HomeActivity activity;

	DialogCancelListener(HomeActivity a) { this.activity = a;
	}
	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}
}
