/*
 * Lets a view config drop feed items; accept receives the adapter's argument bundle.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.os.Bundle;

import com.dalralia.android.common.feed.FeedItem;

public interface RssItemFilter {
    boolean accept(Bundle args, FeedItem item);
}
