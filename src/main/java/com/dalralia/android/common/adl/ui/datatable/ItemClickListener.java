/*
 * Opens the tapped row, taken from the list adapter by position, in the view screen when the table
 * allows read, otherwise in the edit screen when it allows update; with neither allowed, the tap
 * does nothing.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

class ItemClickListener implements AdapterView.OnItemClickListener
{
  final DataTableListActivity activity;
  
  ItemClickListener(DataTableListActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    JSONObject item = (JSONObject)activity.listAdapter.getItem(position);
    if (activity.permissions.allowsAction("read"))
    {
      activity.itemActions.startView(item);
    }
    else if (activity.permissions.allowsAction("update"))
    {
      activity.itemActions.startUpdate(item);
    }
  }
}
