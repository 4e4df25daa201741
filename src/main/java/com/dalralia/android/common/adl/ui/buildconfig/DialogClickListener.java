/*
 * Passes the position of the tapped dialog entry straight to the activity's sendVia method.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final QuoteConfigActivity activity;
    
    DialogClickListener(QuoteConfigActivity o) {
        activity = o;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendVia(which);
    }
}
