/*
 * Home tab whose selection asks the home activity to open its applet selector.
 */
package com.dalralia.android.common.adl.ui.home;

class AppletSelectorTab extends SimpleTab {

    AppletSelectorTab(final HomeActivity _activity, final String _tabId, final String _title, final String _iconName) {
        super(_activity, _tabId, _title, _iconName);
    }

    public void onSelected() {
        activity.openAppletSelector();
    }
}
