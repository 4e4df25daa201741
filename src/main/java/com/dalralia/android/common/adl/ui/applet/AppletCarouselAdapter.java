/*
 * Supplies carousel items built from an applet list string and narrows them by a named filter.
 * allItems holds every AppletEntry from AppletEntry.listApplets. applyFilter rebuilds visibleItems
 * from allItems, and all positions, counts and image URLs refer to visibleItems. Filter names come
 * from each applet's "filters" value, a '|'-separated list split with StringUtils.split.
 */
package com.dalralia.android.common.adl.ui.applet;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.ui.carousel.Carousel;
import com.dalralia.android.common.ui.carousel.CarouselAdapter;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AppletCarouselAdapter extends CarouselAdapter {

    private List allItems;
    private List visibleItems;
    private String filter;

    public AppletCarouselAdapter(SetAppletCarouselActivity activity, Carousel carousel, String appletList) {
        super(activity, activity.getDialogManager());

        // applyFilter must run here so visibleItems exists before the carousel asks for a count;
        // no filter is set yet, so every entry is visible.
        allItems = AppletEntry.listApplets(appletList);
        applyFilter();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int itemIndex) {
        return visibleItems.get(itemIndex);
    }

    @Override
    public long getItemId(int itemIndex) {
        return itemIndex;
    }

    @Override
    public String getImageUrl(int itemIndex) {
        // The carousel image for a position is that entry's icon name.
        AppletEntry item = (AppletEntry) getItem(itemIndex);
        return item.getIconName();
    }

    /**
     * Returns -1 only when no items are visible. Otherwise it returns the index of the first
     * visible entry whose applet short name matches, or 0 when the applet is null or not found.
     * For example, with visible [mail, news], news gives 1 and weather gives 0.
     */
    public int findPosition(Applet applet) {
        int result = 0;

        if (visibleItems.size() <= 0) {
            result = -1;
        } else if (applet != null) {
            for (int i = 0; i < visibleItems.size(); i++) {
                if (applet.getShortName().equals(((AppletEntry) visibleItems.get(i)).getApplet().getShortName())) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the list of unique filter names, starting with "All"
     */
    public List collectFilters() {
        List result = new ArrayList();
        result.add("All");

        AppletEntry item;
        String itemFilters;
        for (int i = 0; i < allItems.size(); i++) {
            item = (AppletEntry) allItems.get(i);
            itemFilters = item.getApplet().getValue("filters");
            if (itemFilters != null && !itemFilters.equals("")) {
                // Names keep the order in which they are first seen. For example, "News|Sport" and
                // "Sport|Weather" give [All, News, Sport, Weather].
                for (Object filter : StringUtils.split(itemFilters, '|', true)) {
                    String filterString = (String) filter;
                    if (!result.contains(filterString)) {
                        result.add(filterString);
                    }
                }
            }
        }

        return result;
    }

    public void setFilter(String filter) {
        // Only a real change, compared null-safely, rebuilds the visible list and notifies the
        // carousel.
        if (!StringUtils.equalsNullSafe(filter, this.filter)) {
            this.filter = filter;
            applyFilter();
            notifyDataSetChanged();
        }
    }

    private void applyFilter() {
        visibleItems = new ArrayList();

        AppletEntry item;
        String itemFilters;

        for (int i = 0; i < allItems.size(); i++) {
            item = (AppletEntry) allItems.get(i);
            // Null, empty or "All" shows every entry. Any other filter must appear exactly among
            // the applet's split filter names, so applets without filters appear only in the
            // unfiltered view.
            if (filter == null || filter.equals("") || filter.equals("All")) {
                visibleItems.add(item);
            } else {
                itemFilters = item.getApplet().getValue("filters");
                if (itemFilters != null && !itemFilters.equals("")) {
                    if (StringUtils.split(itemFilters, '|', true).contains(filter)) {
                        visibleItems.add(item);
                    }
                }
            }
        }
    }
}
