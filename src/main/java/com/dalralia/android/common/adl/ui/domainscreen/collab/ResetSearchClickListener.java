/*
 * Clears the list's search filter when the reset button is clicked, which also hides the search
 * result bar through updateSearchBar.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;

class ResetSearchClickListener implements View.OnClickListener {
  final CollabListActivity activity;
  
  ResetSearchClickListener(CollabListActivity context) {
    activity = context;
  }
  
  @Override
  public void onClick(View v) {
    activity.applySearchQuery(null);
  }
}
