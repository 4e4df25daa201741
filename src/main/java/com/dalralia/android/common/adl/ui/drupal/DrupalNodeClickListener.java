package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;

/**
 * Sends every click to handleClick with null, not the clicked view.
 */
class DrupalNodeClickListener implements View.OnClickListener {
    final DrupalNodeListActivity activity;
    DrupalNodeClickListener(DrupalNodeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.handleClick(null);
    } 
}
