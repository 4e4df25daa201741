/*
 * Cancels rather than dismisses, so the dialog's cancel listener also runs.
 */
package com.dalralia.android.common.adl.ui.field;

import android.content.DialogInterface;

class DialogNegativeListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
