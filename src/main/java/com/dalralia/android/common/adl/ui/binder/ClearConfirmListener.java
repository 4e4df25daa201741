/*
 * Handles Yes in the clear dialog: it dismisses the dialog first, then has the activity start the
 * clearing task behind a notice.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

class ClearConfirmListener implements DialogInterface.OnClickListener {
    final BinderListActivity activity;

    ClearConfirmListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.clearItems();
    }
}
