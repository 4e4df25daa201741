/*
 * On click, lets the activity apply the quantity from the dialog and then dismisses it;
 * applyQuantity gets the dialog before the dismiss.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.view.View;

class ConfirmAndDismissListener implements View.OnClickListener {

    final BaseItemListPickerActivity activity;
    private final Dialog dialog;
    
    ConfirmAndDismissListener(final BaseItemListPickerActivity activity,
                              final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View v) {
        activity.applyQuantity(dialog);
        dialog.dismiss();
    }

}
