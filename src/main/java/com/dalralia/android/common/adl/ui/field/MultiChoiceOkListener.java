/*
 * Handles the Done button of the multi-select dialog, which has no link to any view. It finds the
 * owning field through the shared weak reference, saves the checked rows when that field still
 * exists, and then clears the reference.
 */
package com.dalralia.android.common.adl.ui.field;

import android.app.AlertDialog;
import android.content.DialogInterface;

class MultiChoiceOkListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if(MultiSelectFieldView.activeDialog != null)
		{
			MultiSelectFieldView group = (MultiSelectFieldView)MultiSelectFieldView.activeDialog.get();
			if(group != null)
				group.saveSelection(((AlertDialog)dialog).getListView());
			MultiSelectFieldView.activeDialog = null;
		}
	}
}
