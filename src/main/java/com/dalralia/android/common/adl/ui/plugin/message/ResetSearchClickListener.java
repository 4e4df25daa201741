/*
 * Clears the search filter when the reset button is tapped, which shows all loaded messages and
 * hides the result bar.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.view.View;

class ResetSearchClickListener implements View.OnClickListener {
    final MessagePluginActivity activity;

    ResetSearchClickListener(MessagePluginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.filterMessages(null);
    }
}
