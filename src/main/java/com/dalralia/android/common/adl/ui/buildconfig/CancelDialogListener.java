/*
 * Cancels the given dialog when its view is clicked; cancel rather than dismiss, so the dialog's
 * cancel listener, if one is set, also runs.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

class CancelDialogListener implements View.OnClickListener {

    final BaseItemListPickerActivity activity;
    private final Dialog dialog;

    CancelDialogListener(final BaseItemListPickerActivity activity,
                         final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.cancel();
    }

}
