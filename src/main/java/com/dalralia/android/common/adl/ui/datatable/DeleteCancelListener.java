/*
 * On No, closes the delete confirmation dialog with cancel, deleting nothing and leaving
 * pendingItem as it was.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener
{
  final DataTableActions actions;

  DeleteCancelListener(DataTableActions actions)
  {
    this.actions = actions;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
