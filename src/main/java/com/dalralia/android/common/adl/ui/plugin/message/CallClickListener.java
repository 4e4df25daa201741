/*
 * Forwards a tap on the call button to ViewMessageActivity.callSender, which opens a dialer
 * chooser for the sender.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.view.View;

class CallClickListener implements View.OnClickListener {
    final ViewMessageActivity activity;

    CallClickListener(ViewMessageActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(View v) {
        activity.callSender();
    }
}
