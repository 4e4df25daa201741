/*
 * Passes a Send button tap to the activity, which either emails right away or first asks about
 * unsaved local items.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.view.View;

class SendClickListener implements View.OnClickListener {
    final BinderListActivity activity;

    SendClickListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onSendClick();
    }
}
