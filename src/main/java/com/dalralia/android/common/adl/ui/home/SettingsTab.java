/*
 * Home tab that starts SettingsHomeActivity from the home activity each time it is selected.
 */
package com.dalralia.android.common.adl.ui.home;

import android.content.Intent;

class SettingsTab extends SimpleTab {

    SettingsTab(final HomeActivity _activity, final String _tabId, final String _title, final String _iconName) {
        super(_activity, _tabId, _title, _iconName);
    }

    public void onSelected() {
        Intent intent = new Intent(activity, SettingsHomeActivity.class);
        activity.startActivity(intent);
    }
}
