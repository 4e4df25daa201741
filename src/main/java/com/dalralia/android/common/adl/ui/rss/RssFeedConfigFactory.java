/*
 * Lazily created singleton that builds RssFeedViewConfig objects and adjusts the default config by
 * a layout name.
 */
package com.dalralia.android.common.adl.ui.rss;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.LayoutIds;

import java.text.SimpleDateFormat;

public class RssFeedConfigFactory {

    private static RssFeedConfigFactory instance;
    
    public static RssFeedConfigFactory getInstance() {
        if (instance == null) {
            instance = new RssFeedConfigFactory();
        }
        return instance;
    }
    
    public RssFeedViewConfig newConfig() {
        return new RssFeedViewConfig();
    }

    /**
     * Starts from the defaults with the icon cleared. The layout name is matched ignoring case,
     * and rssType is never consulted. A null or unknown layout keeps the default item layout and
     * no icon.
     */
    public RssFeedViewConfig createConfig(String rssType, String layout) {
        RssFeedViewConfig viewConfig = newConfig();
        viewConfig.setIconId(0);
        
        if (layout != null) {
            if (layout.equalsIgnoreCase("iconTitleLayout")) {
                viewConfig.setItemLayout(LayoutIds.list_item_rss_icon_title);
            } else if (layout.equalsIgnoreCase("dateTitleLayout")) {
                viewConfig.setItemLayout(LayoutIds.list_item_rss_date_title);
                viewConfig.setDateFormat(new SimpleDateFormat("MM/dd/yyyy"));
            }else if (layout.equalsIgnoreCase("notificationLayout")) {
                // Only this layout brings an icon back, and it keeps the default item layout.
                viewConfig.setIconId(DrawableIds.bluenotification);
            }
        }
        return viewConfig;
    }    
}
