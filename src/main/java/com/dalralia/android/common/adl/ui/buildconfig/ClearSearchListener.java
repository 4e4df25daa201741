package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class ClearSearchListener implements View.OnClickListener {
    final ConfigListActivity activity;

    ClearSearchListener(ConfigListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // A null filter shows every config set and hides the search result bar.
        this.activity.filterList(null);
    } 
}
