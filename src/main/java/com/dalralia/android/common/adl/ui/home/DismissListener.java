/*
 * Dialog button handler that only dismisses the dialog, without the cancel path that cancel()
 * would run.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener
{
	final HomeActivity activity;

	DismissListener(HomeActivity a) { this.activity = a;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
