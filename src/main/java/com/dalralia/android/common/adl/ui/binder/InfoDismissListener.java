/*
 * Closes the binder info dialog when its Ok button is pressed, with no other effect on the list or
 * the stored items.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

class InfoDismissListener implements DialogInterface.OnClickListener {
    final BinderListActivity activity;

    InfoDismissListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
