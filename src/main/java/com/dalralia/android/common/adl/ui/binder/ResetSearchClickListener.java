/*
 * Clears the current search on a button tap by running a null query, which removes the adapter
 * filter and hides the result bar.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;

class ResetSearchClickListener implements View.OnClickListener {
    final BinderListActivity activity;

    ResetSearchClickListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BinderListActivity.runSearch(activity, null);
    }
}
