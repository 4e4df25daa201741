/*
 * Passes the chosen spinner position straight to the list adapter as its sort index, so positions
 * follow the SORT_OPTIONS order. When the selection is cleared, the current sort stays as it was.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;
import android.widget.AdapterView;

class SortSelectedListener implements AdapterView.OnItemSelectedListener {
  final CollabListActivity activity;
  
  SortSelectedListener(CollabListActivity context) {
    activity = context;
  }
  
  @Override
  public void onItemSelected(AdapterView parent, View view, int position, long id) {
    activity.adapter.setSortBy(position);
  }

  @Override
  public void onNothingSelected(AdapterView parent) {
    // do nothing
  }
}
