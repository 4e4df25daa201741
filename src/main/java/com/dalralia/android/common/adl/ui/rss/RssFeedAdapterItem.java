/*
 * One row of the adapter's grouped list, built from either a feed item or a category name. A row
 * without a feed item counts as a category header.
 */
package com.dalralia.android.common.adl.ui.rss;

import com.dalralia.android.common.feed.FeedItem;

class RssFeedAdapterItem {

    private FeedItem item;
    private String categoryName;

    public RssFeedAdapterItem(FeedItem item) {
        this.item = item;
    }

    public RssFeedAdapterItem(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isCategory() {
        return this.item == null;
    }

    public FeedItem getItem() {
        return this.item;
    }

    public String getCategoryName() {
        return this.categoryName;
    }
}
