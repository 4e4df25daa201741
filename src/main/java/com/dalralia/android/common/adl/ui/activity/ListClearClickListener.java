package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

/**
 * Responds to the ADL list "clear" button click by showing the
 * search results for a null query.
 */
class ListClearClickListener implements View.OnClickListener {
    final ListAdlScreenActivity activity;

    ListClearClickListener(ListAdlScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A null query shows the unfiltered results.
        activity.showSearchResults(null);
    }
}
