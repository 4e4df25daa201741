/*
 * Passes a Clear button tap to the activity, which opens a confirmation dialog rather than
 * clearing at once.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
    final BinderListActivity activity;

    ClearClickListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showClearDialog();
    }
}
