/*
 * On every tab switch, asks the tab activity to rebuild its options menu so it matches the newly
 * selected tab.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {
	final TabsAdlScreenActivity activity;
	TabChangeListener(TabsAdlScreenActivity activity) {
		this.activity = activity;
	}
    @Override
    public void onTabChanged(final String tabId) {
        activity.refreshOptionsMenu();
    }
}
