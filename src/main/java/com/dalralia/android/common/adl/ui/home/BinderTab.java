/*
 * Home tab that starts BinderListActivity from the home activity when selected; HomeTab.create
 * gives it the my-binder-name title, or "Files".
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.Intent;

import com.dalralia.android.common.adl.ui.binder.BinderListActivity;

class BinderTab extends SimpleTab {

    BinderTab(final HomeActivity _activity, final String _tabId, final String _title, final String _iconName) {
        super(_activity, _tabId, _title, _iconName);
    }

    public void onSelected() {
        Intent intent = new Intent(activity, BinderListActivity.class);
        activity.startActivity(intent);
    }
}
