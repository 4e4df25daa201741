/*
 * Forwards a click on the submit button to the selector activity's onSubmit, without checking
 * which view was clicked.
 */
package com.dalralia.android.common.adl.ui.applet;

import android.view.View;

/**
 * Handles the clicking of the submit button.
 */
class AppletSelectorClickListener implements View.OnClickListener {

    final AppletSelectorActivity activity;

    AppletSelectorClickListener(AppletSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View target) {
        activity.onSubmit();
    }
}
