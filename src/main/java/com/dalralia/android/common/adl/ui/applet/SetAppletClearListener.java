/*
 * Clears the search by asking the activity to show results for a null query.
 */
package com.dalralia.android.common.adl.ui.applet;

import android.view.View;

class SetAppletClearListener implements View.OnClickListener {

    final SetAppletActivity activity;

    SetAppletClearListener(SetAppletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSearchResults(null);
    }
}
