/*
 * Handles No in the unsaved-items dialog: it dismisses the dialog and sends the brochure email at
 * once, with the unsaved local items still in the body.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.DialogInterface;

class SendWithoutSaveListener implements DialogInterface.OnClickListener {
    final BinderListActivity activity;

    SendWithoutSaveListener(BinderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.sendBrochureEmail();
    }
}
