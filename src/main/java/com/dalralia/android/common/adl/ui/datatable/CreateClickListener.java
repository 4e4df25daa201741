package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

class CreateClickListener implements View.OnClickListener
{
  final DataTableListActivity activity;

  CreateClickListener(DataTableListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    // reloadItems opens the create form (DataTableActions.startCreate), despite its name.
    activity.reloadItems();
  }
}
