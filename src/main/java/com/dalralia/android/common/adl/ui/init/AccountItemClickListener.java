/*
 * Turns a tap on a list row into an account choice, reading the row's string from the list's own
 * adapter and passing it to selectAccount.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Account item click listener.
 */
class AccountItemClickListener implements AdapterView.OnItemClickListener {
    final SetAccountAppActivity activity;

    AccountItemClickListener(SetAccountAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // Items must be Strings, as FilterListAdapter's are, or this cast fails.
        String account = (String) adapter.getItem(position);

        activity.selectAccount(account);
    }
}
