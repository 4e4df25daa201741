/*
 * Forwards each item selection to the owning list activity's updateItem, so the action handler can
 * report a changed item without knowing the activity type.
 */
package com.dalralia.android.common.adl.ui.rss;

import com.dalralia.android.common.feed.FeedItem;

class RssActivityItemListener implements RssItemSelectionListener {

    final RssFeedListActivity activity;
    
    RssActivityItemListener(RssFeedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRssItemSelected(FeedItem item) {
        this.activity.updateItem(item);
    }

}
