/*
 * Turns a tap on a list row into opening the context menu for that row's view, so a tap shows the
 * same menu the row offers.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.view.View;
import android.widget.AdapterView;

class NodeItemClickListener implements AdapterView.OnItemClickListener {
    final DrupalNodeListActivity activity;
    NodeItemClickListener(DrupalNodeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        parent.showContextMenuForChild(view);
    }
}
