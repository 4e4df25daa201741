/*
 * Handles Yes in the delete prompt: it dismisses the dialog, then has the activity delete the item
 * recorded by the latest confirmDelete call.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final BinderListActivity activity;

    DeleteConfirmListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.deleteSelectedItem();
    }
}
