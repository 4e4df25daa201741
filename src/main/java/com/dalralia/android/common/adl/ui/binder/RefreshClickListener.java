/*
 * Passes a Refresh button tap to the activity, which starts the loading task behind a Loading
 * notice.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final BinderListActivity activity;

    RefreshClickListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadItems();
    }
}
