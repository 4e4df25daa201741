/*
 * Answers a click by calling showSearchResult on its list activity with a null argument.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

class RefreshClickListener implements View.OnClickListener
{
  final DataTableListActivity activity;

  RefreshClickListener(DataTableListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    activity.showSearchResult(null);
  }
}
