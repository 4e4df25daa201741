package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

/**
 * Responds to click events on a dynlist screen's reset button by
 * filtering the dynlist with a null query.
 */
class DynListResetClickListener implements View.OnClickListener {
    final DynListActivity activity;

    DynListResetClickListener(DynListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A null query clears the search and shows every item again.
        activity.filterResults(null);
    }
}
