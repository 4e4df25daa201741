/*
 * Handles the No button of the clear-items dialog by cancelling the dialog, so saved and local
 * items stay as they are.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

class ClearCancelListener implements DialogInterface.OnClickListener {
    final BinderListActivity activity;

    ClearCancelListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
