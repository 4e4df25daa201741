/*
 * Closes a dialog on a button press and does nothing else.
 */
package com.dalralia.android.common.adl.ui.field;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
