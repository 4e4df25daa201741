/*
 * Drops the shared multi-select dialog owner whenever a dialog is cancelled, whether by its Cancel
 * button or by back.
 */
package com.dalralia.android.common.adl.ui.field;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener
{
	@Override
	public void onCancel(DialogInterface dialog)
	{
		MultiSelectFieldView.activeDialog = null;
	}
}
