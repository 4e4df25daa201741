/*
 * Forwards a tap on the form's cancel button to FormPluginActivity.onCancelClicked, which passes
 * it to the plugin's onCancel.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final FormPluginActivity activity;

    CancelClickListener(FormPluginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.onCancelClicked();
    }
}
