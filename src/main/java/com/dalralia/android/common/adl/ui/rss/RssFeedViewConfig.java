/*
 * A mutable set of display settings read by the RSS adapter. The constructor gives every field a
 * default. Only the item layout, the date format and the icon have setters, so the filter stays
 * null and the display mode stays 2 unless this class changes them.
 */
package com.dalralia.android.common.adl.ui.rss;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.StringRes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Configures how the RSS or RSS-style feed UI displays.
 */
public class RssFeedViewConfig {
    
    private int itemLayout;
    private int rowLayout;
    private DateFormat dateFormat;
    private int displayMode;
    /**
     * Null lets every item through; the adapter checks for null before calling accept.
     */
    private RssItemFilter filter;
    private int emptyMessageId;
    /**
     * A value of 0 means no icon; the adapter then hides images when no item has an image URL.
     */
    private int iconId;
    
    public RssFeedViewConfig() {
        this.itemLayout = LayoutIds.list_item_rss;
        this.rowLayout = LayoutIds.rss_feed_item;
        // This single SimpleDateFormat instance formats the date of every row the adapter binds.
        this.dateFormat = new SimpleDateFormat("h:mm a dd/MM/yyyy z");
        this.displayMode = 2;
        this.emptyMessageId = StringRes.rss_feed_empty;
        this.iconId = DrawableIds.rssicon;
    }

    public int getItemLayout() {
        return this.itemLayout;
    }
    
    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public int getRowLayout() {
        return this.rowLayout;
    }

    public DateFormat getDateFormat() {
        return this.dateFormat;
    }

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    public RssItemFilter getFilter() {
        return this.filter;
    }

    public int getEmptyMessageId() {
        return this.emptyMessageId;
    }

    public int getIconId() {
        return this.iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
