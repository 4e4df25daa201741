/*
 * Turns a parsed feed into rows for the RSS list screen. setFeed and setSearchText both run the
 * feed's items through the config filter and the search text, group them into category sections
 * and recompute how many rows are visible. Rows come in three view types: category header (0),
 * feed item (1) and a trailing "show more" row (2). getView dispatches on that type. Paging grows
 * by pageSize item rows each time loadMore raises the multiplier. RssItemClickListener reads this
 * adapter's view types and rows to decide what a tap does.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.download.DownloadStorage;
import com.dalralia.android.common.feed.FeedItem;
import com.dalralia.android.common.feed.FeedResult;
import com.dalralia.android.common.util.MimeTypes;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RssFeedAdapter extends BaseAdapter {

    final RssFeedListActivity activity;

    private LayoutInflater inflater;
    private FeedResult feed;
    /**
     * Grouped rows built by groupItems: RssFeedAdapterItem entries, each either a category header
     * or a feed item.
     */
    private List items;
    /**
     * Number of pages shown. setFeed and setSearchText reset it to 1, and loadMore raises it.
     */
    private int pageMultiplier;
    private int pageSize;
    /**
     * Category scheme passed to FeedItem.getFirstCategory to pick each item's section.
     */
    private String groupKey;

    /**
     * Count of leading rows in items to show, headers included, as computed by updateVisibleCount.
     */
    private int visibleCount;
    /**
     * True when the config has no icon and no row has an image URL, so item rows drop their image
     * view.
     */
    private boolean hideIcons;
    private RssFeedViewConfig config;
    private Bundle args;
    /**
     * Last search text. It stays null until setSearchText is called, which means no search is
     * applied.
     */
    private String searchText;
    private boolean showNewMarkers;
    /**
     * Items whose date is later than this value, compared with Date.getTime, get the new marker
     * when showNewMarkers is set.
     */
    private long lastReadTime;

    public RssFeedAdapter(RssFeedListActivity activity, Context context, Bundle args, RssFeedViewConfig config, boolean showNewMarkers, long lastReadTime, int pageSize, String groupKey) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.args = args;
        this.config = config;
        this.pageSize = pageSize;
        this.pageMultiplier = 1;
        // Before any feed arrives, items is empty, so isPaginated is false and getCount returns 0.
        this.visibleCount = pageSize;
        this.items = new ArrayList();
        this.groupKey = groupKey;
        this.showNewMarkers = showNewMarkers;
        this.lastReadTime = lastReadTime;
    }

    /**
     * Counts only feed rows and skips headers; for example, one header with three items gives 3.
     */
    public int countItems() {
        int count = 0;
        for (Object object : this.items) {
            RssFeedAdapterItem item = (RssFeedAdapterItem) object;
            if (item.getItem() != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        // Visible rows plus one "show more" row; for example, 25 rows with 10 visible gives 11.
        if (isPaginated()) {
            return this.visibleCount + 1;
        }
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position visibleCount is the row after the visible ones, so it must be checked before
        // indexing items.
        if (isPaginated() && position == this.visibleCount) {
            return 2; // "show more" row
        } else if (((RssFeedAdapterItem) this.items.get(position)).isCategory()) {
            return 0; // category header
        } else {
            return 1; // feed item
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Category headers cannot be clicked; item rows and the "show more" row can.
        return getItemViewType(position) != 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each type inflates its own layout when convertView is null. Because getViewTypeCount
        // returns 3, the list recycles a view only into a row of the same type.
        switch (getItemViewType(position)) {
            case 0:
                convertView = getCategoryView(position, convertView, parent);
                break;
            case 1:
                convertView = getItemView(position, convertView, parent);
                break;
            case 2:
                convertView = getMoreView(position, convertView, parent);
                break;
            default:
                Log.w(RssFeedListActivity.TAG, "Unknown item type: " + getItemViewType(position));
        }
        return convertView;
    }

    public void loadMore() {
        // Adds one page; for example, with pageSize 10 it goes from 10 to 20 item rows.
        this.pageMultiplier++;
        updateVisibleCount();
        notifyDataSetChanged();
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        this.pageMultiplier = 1;
        // Filters the current feed by the new text and regroups it. Null or empty text keeps every
        // item the filter accepts.
        this.items = groupItems(this.groupKey, filterItems(searchText));
        this.hideIcons = this.config.getIconId() == 0 && !hasItemWithLink();
        updateVisibleCount();
        notifyDataSetChanged();
    }

    public void setFeed(FeedResult feed) {
        this.feed = feed;
        this.pageMultiplier = 1;
        // Reuses the last search text so that a reloaded feed stays filtered.
        this.items = groupItems(this.groupKey, filterItems(this.searchText));
        this.hideIcons = this.config.getIconId() == 0 && !hasItemWithLink();
        updateVisibleCount();
        notifyDataSetChanged();
    }

    public void onItemUpdated(FeedItem item) {
        // Rows read download and connection state when they are bound, so a redraw is enough to
        // show the change.
        notifyDataSetChanged();
    }

    private boolean isPaginated() {
        // Paging applies only when some rows are hidden. A visibleCount of 0 (pageSize 0 or no
        // rows) turns it off, as does a list that fits.
        return this.visibleCount > 0 && this.visibleCount < this.items.size();
    }

    private View getCategoryView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(LayoutIds.list_item_rss_category, parent, false);
        }
        String categoryName = ((RssFeedAdapterItem) this.items.get(position)).getCategoryName();
        ((TextView) convertView.findViewById(ViewIds.categoryTitleText)).setText(categoryName);
        return convertView;
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(this.config.getItemLayout(), parent, false);
        }

        FeedItem item = ((RssFeedAdapterItem) this.items.get(position)).getItem();

        ImageView image = (ImageView) convertView.findViewById(ViewIds.image);
        if (image != null) {
            // Cancels any pending load for this view before it is rebound, so an image requested
            // for an earlier row does not land here.
            this.activity.getDialogManager().cancelImageLoad(image);
            // Resets the image to the config icon first, because a recycled view may still show
            // another row's image.
            image.setImageResource(this.config.getIconId());
            // In new-marker mode the image shows only on items newer than lastReadTime, loading
            // the account's notification-icon URL if one is set. Otherwise it is made INVISIBLE,
            // which keeps its space in the layout.
            if (this.showNewMarkers) {
                // Items without a parsed date are not marked as new.
                if (item.getDate() != null && lastReadTime < item.getDate().getTime()) {
                    image.setVisibility(View.VISIBLE);
                    String notificationIcon = AdlApp.getInstance().getAccount().getValue("notification-icon");
                    if (notificationIcon != null) {
                        this.activity.getDialogManager().loadImage(image, notificationIcon);
                    }
                } else {
                    image.setVisibility(View.INVISIBLE);
                }
            } else if (this.hideIcons) {
                image.setVisibility(View.GONE);
            } else if (item.getImageUrl() != null && !item.getImageUrl().equals("")) {
                image.setVisibility(View.VISIBLE);
                this.activity.getDialogManager().loadImage(image, item.getImageUrl());
            }
        }

        boolean isDownloaded = false;
        // Items without a link are never treated as downloaded.
        if (item.getLink() != null) {
            isDownloaded = DownloadStorage.getInstance().isCached(item.getLink());
        }

        TextView title = (TextView) convertView.findViewById(ViewIds.title);
        TextView desc = (TextView) convertView.findViewById(ViewIds.description);
        if (title != null) {
            String titleValue = item.getTitle();
            // Falls back to the stripped description only when the layout has no description view,
            // so the text is not shown twice.
            if (titleValue == null || titleValue.equals("")) {
                if (desc == null) {
                    titleValue = StringUtils.stripTags(item.getDescription());
                }
            }
            if (titleValue != null && !titleValue.equals("")) {
                if (isDownloaded) {
                    titleValue = "\u25BC" + " " + titleValue; // mark downloaded items
                }
                title.setVisibility(View.VISIBLE);
                title.setText(titleValue);
            } else {
                title.setVisibility(View.GONE);
            }
            // Gray marks items that have a link, are not cached, and appear while MimeTypes
            // reports no connection.
            if (item.getLink() != null && !item.getLink().equals("") && !isDownloaded && !MimeTypes.isConnected()) {
                title.setTextColor(Color.GRAY);
            } else {
                title.setTextColor(Color.BLACK);
            }
        }

        if (desc != null) {
            if (item.getDescription() != null && item.getDescription().length() > 0) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(StringUtils.stripTags(item.getDescription()));
            } else {
                desc.setVisibility(View.GONE);
            }
        }

        TextView pubDate = (TextView) convertView.findViewById(ViewIds.pubDate);
        if (pubDate != null) {
            // A parsed date is formatted with the config date format; if there is none, the raw
            // date text is used.
            if (item.getDate() != null) {
                pubDate.setVisibility(View.VISIBLE);
                pubDate.setText(this.config.getDateFormat().format(item.getDate()));
            } else if (item.getDateText() != null) {
                pubDate.setVisibility(View.VISIBLE);
                pubDate.setText(item.getDateText());
            } else {
                pubDate.setVisibility(View.GONE);
            }
        }

        TextView author = (TextView) convertView.findViewById(ViewIds.author);
        if (author != null) {
            if (item.getAuthor() != null && item.getAuthor().length() > 0) {
                author.setVisibility(View.VISIBLE);
                author.setText(item.getAuthor());
            } else {
                author.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private View getMoreView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(LayoutIds.list_item_rss_show_more, parent, false);
        }
        TextView pageInfo = (TextView) convertView.findViewById(ViewIds.pageInfo);
        // For example, 25 rows with 10 visible shows "Total: 25, Remaining: 15". Both counts
        // include category headers.
        pageInfo.setText("Total: " + this.items.size() + ", Remaining: " + (this.items.size() - this.visibleCount));

        return convertView;
    }

    /**
     * Keeps feed order. The config filter runs first; then, if search text is given, an item must
     * contain it in its title, description, author or first tag category, ignoring case. Returns
     * an empty list when no feed is set.
     */
    private List filterItems(String searchText) {
        List filtered = new ArrayList();
        if (this.feed != null) {
            if (searchText != null && searchText.length() > 0) {
                // Trimmed and lowercased once. Text made only of spaces passes the length check
                // and then matches any item with at least one non-null searched field.
                searchText = searchText.trim().toLowerCase();
                FeedItem[] items = this.feed.getItems();
                for (FeedItem item : items) {
                    // Apply the filter
                    if (this.config.getFilter() != null && !this.config.getFilter().accept(this.args, item)) {
                        continue;
                    }
                    if ((item.getTitle() != null && item.getTitle().toLowerCase().contains(searchText))
                            || (item.getDescription() != null && item.getDescription().toLowerCase().contains(searchText))
                            || (item.getAuthor() != null && item.getAuthor().toLowerCase().contains(searchText))
                            || (item.getFirstCategory("http://www.dalralia.com/tags") != null
                                    && item.getFirstCategory("http://www.dalralia.com/tags").toLowerCase().contains(searchText))) {
                        filtered.add(item);
                    }
                }
            } else {
                FeedItem[] items = this.feed.getItems();
                for (FeedItem item : items) {
                    // Apply the filter
                    if (this.config.getFilter() != null && !this.config.getFilter().accept(this.args, item)) {
                        continue;
                    }
                    filtered.add(item);
                }
            }
        }
        return filtered;
    }

    /**
     * Example: pageSize 10 with pageMultiplier 2 shows the rows up to the 20th non-category item,
     * counting the headers before it.
     */
    private void updateVisibleCount() {
        this.visibleCount = 0;
        // Budget of item rows. Headers add to visibleCount but do not use up the budget.
        int countVisible = this.pageSize * this.pageMultiplier;

        for (Object object : this.items) {
            RssFeedAdapterItem item = (RssFeedAdapterItem) object;
            // Stops once the budget is spent, so a header after the last counted item is left out.
            // For example, pageSize 2 over [A, B, header, C] gives visibleCount 2.
            if (countVisible <= 0) {
                break;
            }

            this.visibleCount++;
            if (!item.isCategory()) {
                countVisible--;
            }
        }
    }

    /**
     * Items with a null or empty category come first, in feed order. Each category then follows in
     * sorted order as a header and its items in feed order. For example, a(x), b(none), c(w)
     * become b, header w, c, header x, a.
     */
    private List groupItems(String categoryKey, List items) {
        List groupItems = new ArrayList();

        List noCategory = new ArrayList();
        Map categoryMap = new HashMap();

        for (Object object : items) {
            FeedItem fi = (FeedItem) object;
            String category = fi.getFirstCategory(categoryKey);
            if (category == null || category.equals("")) {
                noCategory.add(fi);
            } else {
                List itemsForCategory = (List) categoryMap.get(category);
                if (itemsForCategory == null) {
                    itemsForCategory = new ArrayList();
                    categoryMap.put(category, itemsForCategory);
                }
                itemsForCategory.add(fi);
            }
        }

        String[] sortedCategories = new String[categoryMap.size()];
        int index = 0;
        for (Object o : categoryMap.keySet()) {
            sortedCategories[index] = (String) o;
            index++;
        }
        // Natural String order is case-sensitive, so uppercase names sort before lowercase ones.
        Arrays.sort(sortedCategories);

        for (Object object : noCategory) {
            RssFeedAdapterItem adapterItem = new RssFeedAdapterItem((FeedItem) object);
            groupItems.add(adapterItem);
        }
        for (String category : sortedCategories) {
            RssFeedAdapterItem adapterItem = new RssFeedAdapterItem(category);
            groupItems.add(adapterItem);
            List<FeedItem> itemsForCategory = (List) categoryMap.get(category);
            for (FeedItem fi : itemsForCategory) {
                adapterItem = new RssFeedAdapterItem(fi);
                groupItems.add(adapterItem);
            }
        }

        return groupItems;
    }

    /**
     * True if any feed row has a non-empty image URL; header rows have no item and are skipped.
     */
    private boolean hasItemWithLink() {
        for (Object object : this.items) {
            RssFeedAdapterItem adapterItem = (RssFeedAdapterItem) object;
            if (adapterItem.getItem() != null && adapterItem.getItem().getImageUrl() != null && !adapterItem.getItem().getImageUrl().equals("")) {
                return true;
            }
        }
        return false;
    }
}
