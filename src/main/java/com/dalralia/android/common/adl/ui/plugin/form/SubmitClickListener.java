/*
 * Forwards a tap on the submit button to FormPluginActivity.onSubmitClicked, which reads, saves
 * and submits the form.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final FormPluginActivity activity;

    SubmitClickListener(FormPluginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.onSubmitClicked();
    }
}
