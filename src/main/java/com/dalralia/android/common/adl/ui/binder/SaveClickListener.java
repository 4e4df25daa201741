/*
 * Passes a Save button tap to the activity, which starts the save task with argument 0 behind a
 * Saving notice.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final BinderListActivity activity;

    SaveClickListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveItems();
    }

}
