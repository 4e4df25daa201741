/*
 * Makes a plain tap on a list row open the same context menu as a long press, by asking the list
 * to show the menu for that row.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final BinderListActivity activity;

    ItemClickListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        parent.showContextMenuForChild(view);
    }

}
