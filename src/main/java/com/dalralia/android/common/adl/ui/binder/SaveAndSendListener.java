/*
 * Handles Yes in the unsaved-items dialog: it dismisses the dialog, then starts a save task
 * through the activity, passing 1 where the plain Save button passes 0.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

class SaveAndSendListener implements DialogInterface.OnClickListener {
    final BinderListActivity activity;

    SaveAndSendListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        activity.showNotice(new SaveBinderItemsTask(1), "Saving");
    }

}
