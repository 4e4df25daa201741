/*
 * Forwards a tap on the quote button to the activity's sendQuote method; the tapped view is not
 * used.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class QuoteButtonClickListener implements View.OnClickListener {
    final QuoteConfigActivity activity;
    
    QuoteButtonClickListener(QuoteConfigActivity o) {
        activity = o;
    }
    
    @Override
    public void onClick(View v) {
        activity.sendQuote();
    }
}
