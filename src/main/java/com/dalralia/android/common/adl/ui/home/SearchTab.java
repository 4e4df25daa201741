/*
 * Home tab whose selection calls the home activity's onSearchRequested.
 */
package com.dalralia.android.common.adl.ui.home;

class SearchTab extends SimpleTab {

    SearchTab(final HomeActivity _activity, final String _tabId, final String _title, final String _iconName) {
        super(_activity, _tabId, _title, _iconName);
    }

    public void onSelected() {
        activity.onSearchRequested();
    }
}
