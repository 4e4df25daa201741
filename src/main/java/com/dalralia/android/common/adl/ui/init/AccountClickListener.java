/*
 * Passes a click on the account button to SetAccountAppActivity, asking it to show search results
 * with a null argument.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

/**
 * Account button click listener.
 */
class AccountClickListener implements View.OnClickListener {
    final SetAccountAppActivity activity;

    AccountClickListener(SetAccountAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showSearchResult(null);
    }
}
