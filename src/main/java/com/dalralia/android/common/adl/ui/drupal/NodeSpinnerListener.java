package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selecting a spinner entry sorts the activity's adapter by that position; clearing the
 * selection does nothing.
 */
class NodeSpinnerListener implements AdapterView.OnItemSelectedListener {
    final DrupalNodeListActivity activity;

    NodeSpinnerListener(DrupalNodeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        activity.adapter.setSortBy(position);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        //do nothing.
    }
}
