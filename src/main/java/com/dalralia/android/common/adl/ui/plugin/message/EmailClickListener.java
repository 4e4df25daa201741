/*
 * Forwards a tap on the email button to ViewMessageActivity.emailSender, which asks the app's view
 * controller to compose mail.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.view.View;

class EmailClickListener implements View.OnClickListener {
    final ViewMessageActivity activity;

    EmailClickListener(ViewMessageActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(View v) {
        activity.emailSender();
    }

}
