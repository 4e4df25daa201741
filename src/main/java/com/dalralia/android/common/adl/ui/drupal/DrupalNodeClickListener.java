/*
 * Holds its list activity and, on every click, calls the activity's filterList with null.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;

/**
 * Clears the search filter (the reset-search button).
 */
class DrupalNodeClickListener implements View.OnClickListener {
    final DrupalNodeListActivity activity;
    DrupalNodeClickListener(DrupalNodeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.filterList(null);
    } 
}
