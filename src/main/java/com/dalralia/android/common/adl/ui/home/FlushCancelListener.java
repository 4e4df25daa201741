/*
 * Dialog button handler that cancels the dialog and does nothing else; the held activity is not
 * used.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.DialogInterface;

class FlushCancelListener implements DialogInterface.OnClickListener
{
	final HomeActivity activity;

	FlushCancelListener(HomeActivity a) { this.activity = a;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
