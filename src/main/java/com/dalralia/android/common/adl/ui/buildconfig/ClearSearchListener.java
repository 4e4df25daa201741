package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class ClearSearchListener implements View.OnClickListener {
    final ConfigListActivity activity;

    ClearSearchListener(ConfigListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // A null filter shows every config set; the controller is expected to pass it on to the
        // list adapter.
        this.activity.controller.setFilter(null);
    } 
}
