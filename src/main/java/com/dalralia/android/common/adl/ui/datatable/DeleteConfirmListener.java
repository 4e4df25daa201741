/*
 * On Yes, dismisses the confirmation dialog and deletes the row that confirmDelete stored in
 * pendingItem on the shared actions object.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener
{
  final DataTableActions actions;
  
  DeleteConfirmListener(DataTableActions actions)
  {
    this.actions = actions;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    actions.deleteItem(actions.pendingItem);
  }
}
