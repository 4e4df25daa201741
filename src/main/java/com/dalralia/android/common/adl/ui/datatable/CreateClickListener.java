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
    // The create button only reloads the list and does not open a create form.
    activity.reloadItems();
  }
}
