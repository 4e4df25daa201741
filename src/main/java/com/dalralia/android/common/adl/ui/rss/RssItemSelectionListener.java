/*
 * Callback the action handler uses to report a changed item, such as a removed download.
 */
package com.dalralia.android.common.adl.ui.rss;

import com.dalralia.android.common.feed.FeedItem;

public interface RssItemSelectionListener {
    void onRssItemSelected(FeedItem item);
}
