/*
 * Maps tab ids to the activity's views: "myConfigs" calls showMyConfigs, "sharedConfigs" calls
 * showSharedConfigs, and any other id is ignored.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {
    final ConfigListActivity activity;
    
    TabChangeListener(ConfigListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onTabChanged(String id) {
        if(id.equals("myConfigs")) {
            this.activity.showMyConfigs();
        } else if(id.equals("sharedConfigs")) {
            this.activity.showSharedConfigs();
        }
    }
}
