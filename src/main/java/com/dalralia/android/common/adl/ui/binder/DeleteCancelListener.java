/*
 * Handles No in the delete prompt by cancelling the dialog; the stored selection stays until the
 * next confirmDelete call.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final BinderListActivity activity;

    DeleteCancelListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
