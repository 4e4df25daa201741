/*
 * Holds no state besides the activity; what a null search text shows is decided by
 * RssFeedListActivity.showSearchResults.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.view.View;

/**
 * Clicking the reset search button calls showSearchResults with a null search text.
 */
class ResetSearchClickListener implements View.OnClickListener {
    
    final RssFeedListActivity activity;
    
    ResetSearchClickListener(RssFeedListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        this.activity.showSearchResults(null);
    }
}
