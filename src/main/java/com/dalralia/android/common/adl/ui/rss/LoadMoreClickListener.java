package com.dalralia.android.common.adl.ui.rss;

import android.view.View;

/**
 * Clicking "load more" calls showSearchResults with a null search text.
 */
class LoadMoreClickListener implements View.OnClickListener {
    
    final RssFeedListActivity activity;
    
    LoadMoreClickListener(RssFeedListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        this.activity.showSearchResults(null);
    }
}
