/*
 * On click, reports the dialog to the activity through onDialogDismissed and then dismisses it, so
 * the activity sees the dialog before the dismiss.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

class SelectAndDismissListener implements View.OnClickListener {

    final BaseItemListPickerActivity activity;
    private final Dialog dialog;

    SelectAndDismissListener(final BaseItemListPickerActivity activity,
                             final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        activity.onDialogDismissed(dialog);
        dialog.dismiss();
    }

}
