package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class AddClickListener implements View.OnClickListener {
	final ConfigListActivity activity;
	AddClickListener(ConfigListActivity activity) { this.activity = activity; }
        
    @Override
    public void onClick(View view) {
        // Passing null to filterList clears the list filter.
        activity.filterList(null);
    }
}
