/*
 * Forwards a tap on a list row to the owning list activity, passing the row's JSON item so the
 * activity can open a folder or a content screen.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

class CollabItemClickListener implements AdapterView.OnItemClickListener {
  final CollabListActivity activity;
  
  CollabItemClickListener(CollabListActivity context) {
    activity = context;
  }
  
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    JSONObject item = (JSONObject)parent.getItemAtPosition(position);
    activity.openItem(item);
  }
  
}
