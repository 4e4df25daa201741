package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Passes a click on to openWeblink2; dismissing the dialog is left to the activity.
 */
class ApplyOptionsClickListener implements View.OnClickListener {

    final BaseItemListPickerActivity activity;
    private final Dialog dialog;

    ApplyOptionsClickListener(final BaseItemListPickerActivity activity,
                              final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        activity.openWeblink2(dialog);
    }

}
