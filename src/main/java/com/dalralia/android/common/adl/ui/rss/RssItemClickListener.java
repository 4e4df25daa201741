/*
 * Handles taps on the feed list by row type. On a feed item it shows the context menu. If the
 * screen is view-only or its display mode is 1, it instead opens the item directly, but only when
 * canDownload allows it. Tapping the "show more" row calls the activity's refreshFeed. Category
 * headers are disabled by the adapter.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.feed.FeedItem;

class RssItemClickListener implements AdapterView.OnItemClickListener {

    final RssFeedListActivity activity;

    RssItemClickListener(RssFeedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.activity.feedAdapter.getItemViewType(position)) {
            case 1: // feed item
                if (!this.activity.viewOnly && this.activity.feedHelper.getDisplayMode() != 1) {
                    adapterView.showContextMenuForChild(view);
                } else {
                    // Safe to index here, because type 1 is never the "show more" position.
                    RssFeedAdapterItem adapterItem = (RssFeedAdapterItem) this.activity.feedAdapter.getItem(position);
                    FeedItem feedItem = adapterItem.getItem();
                    if (this.activity.menuHelper.canDownload(feedItem)) {
                        this.activity.menuHelper.openItem(feedItem);
                    }
                }
                break;
            case 2: // "show more" row
                this.activity.refreshFeed();
                break;
            default:
                Log.w(RssFeedListActivity.TAG, "Unknown item type: " + this.activity.feedAdapter.getItemViewType(position));
        }
    }

}
