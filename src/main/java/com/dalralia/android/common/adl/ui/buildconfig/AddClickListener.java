package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class AddClickListener implements View.OnClickListener {
	final ConfigListActivity activity;
	AddClickListener(ConfigListActivity activity) { this.activity = activity; }
        
    @Override
    public void onClick(View view) {
        // A null config set name starts a configuration in the spec's new config set.
        activity.controller.openConfigSet(null);
    }
}
