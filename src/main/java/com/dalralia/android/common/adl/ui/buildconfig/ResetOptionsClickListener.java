package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

/**
 * Passes a click on to openWeblink; the activity decides whether to dismiss the dialog.
 */
class ResetOptionsClickListener implements View.OnClickListener {

    final BaseItemListPickerActivity activity;
    private final Dialog dialog;
    
    ResetOptionsClickListener(final BaseItemListPickerActivity activity,
                              final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View v) {
        activity.openWeblink(dialog);
    }

}
