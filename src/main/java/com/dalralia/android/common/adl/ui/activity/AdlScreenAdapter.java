/*
 * Feeds a list view with the sub-screens of one Screen, narrowed by an optional name filter and
 * grouped under category header rows. setFilter rebuilds the rows in three steps: filterEntries
 * picks matching sub-screens, groupByCategory wraps them in ScreenTarget rows with headers, and
 * hasIcons decides whether any row shows an icon. It then tells the list to redraw. getView picks
 * a header or item layout by each row's view type, and item rows load icons through the owning
 * activity's dialog manager. The constructor calls setFilter(null), so the row list exists before
 * any count or item is requested.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AdlScreenAdapter extends BaseAdapter {

    /**
     * Owning activity; item rows use its dialog manager to load icon images.
     */
    final ListAdlScreenActivity activity;
    private LayoutInflater inflater;
    private Screen dataSource;
    private int textColor;

    /**
     * Current rows as ScreenTarget objects: uncategorized screens first, then a header row
     * followed by that category's screens for each category. Every setFilter call replaces this
     * list.
     */
    private List entries;
    private String filterText;
    /**
     * True when no screen row in entries has a portrait or landscape icon name, so every item row
     * hides its icon view.
     */
    private boolean hideIcons;

    public AdlScreenAdapter(ListAdlScreenActivity activity,
                            final Context context, Screen screen, int textColor) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        dataSource = screen;
        this.textColor = textColor;

        setFilter(null);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    /**
     * Counts only rows that carry a Screen, so category header rows are left out. For example,
     * rows [A, header News, B] give 2.
     */
    public int countAdlItems() {
        int count = 0;
        for (Object o : entries) {
            ScreenTarget st = (ScreenTarget) o;
            if (st.getScreen() != null) {
                count += 1;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int itemIndex) {
        return entries.get(itemIndex);
    }

    @Override
    public long getItemId(int itemIndex) {
        return itemIndex;
    }

    @Override
    public int getItemViewType(int itemIndex) {
        // Rows reporting isUrl() are drawn as category headers (type 0), and all other rows as
        // screen items (type 1). getCategoryView reads the header title from getUrl().
        return ((ScreenTarget) entries.get(itemIndex)).isUrl() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        if (getItemViewType(position) == 0) { // category
            return false;
        }
        // Item rows are disabled when their screen has type "web" and an empty URL; header rows
        // are always disabled.
        if (getItemViewType(position) == 1) { // item
            Screen screen = ((ScreenTarget) getItem(position)).getScreen();
            if (screen.getType().equals("web") &&
                    screen.getUrl().equals("")) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the list recycles header views and
        // item views separately.
        return 2;
    }

    @Override
    public View getView(int itemIndex, View view, ViewGroup viewGroup) {
        View rowView;

        // Because the two view types are kept apart, a recycled view passed in here came from the
        // same layout the chosen branch inflates.
        switch (getItemViewType(itemIndex)) {
            case 0:
                rowView = getCategoryView(itemIndex, view, viewGroup);
                break;

            case 1:
                rowView = getItemView(itemIndex, view, viewGroup);
                break;

            default:
                Log.w(ListAdlScreenActivity.logTag, "Unknown item type: " + getItemViewType(itemIndex));
                rowView = view;
        }

        return rowView;
    }

    public void setFilter(String filter) {
        filterText = filter;

        // Order matters: entries must be rebuilt before hasIcons scans it, and
        // notifyDataSetChanged comes last so the list redraws with both the new rows and the new
        // icon setting.
        entries = groupByCategory(filterEntries(filterText));

        hideIcons = !hasIcons();

        notifyDataSetChanged();
    }


    private View getCategoryView(int position, View view, ViewGroup viewGroup) {
        View returnedView;

        // A null view means there is nothing to recycle, so a new header is inflated; passing
        // false keeps it unattached, and the parent is used only for layout parameters.
        if (view == null) {
            returnedView = inflater.inflate(LayoutIds.list_item_rss_category, viewGroup, false);
        } else {
            returnedView = view;
        }

        ScreenTarget target = (ScreenTarget) entries.get(position);
        String categoryName = target.getUrl();

        TextView categoryTitle = (TextView) returnedView.findViewById(ViewIds.categoryTitleText);
        categoryTitle.setText(categoryName);

        return returnedView;
    }

    private View getItemView(int position, View view, ViewGroup viewGroup) {
        View returnedView;

        if (view == null) {
            returnedView = inflater.inflate(LayoutIds.list_item_adl_screen, viewGroup, false);
        } else {
            returnedView = view;
        }

        ScreenTarget item = (ScreenTarget) entries.get(position);
        Screen screen = item.getScreen();

        ImageView icon = (ImageView) returnedView.findViewById(ViewIds.icon);
        // The icon decision applies to the whole list: if any row has an icon, every row keeps its
        // icon view visible.
        if (hideIcons) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);

            // The portrait icon is preferred; the landscape icon is used only when the portrait
            // name is null or empty.
            if (screen.getIconPortrait() != null && !screen.getIconPortrait().equals("")) {
                activity.getDialogManager().loadImage(icon,
                        screen.getIconPortrait());
            } else if (screen.getIconLandscape() != null && !screen.getIconLandscape().equals("")) {
                activity.getDialogManager().loadImage(icon,
                        screen.getIconLandscape());
            }
        }
        
        TextView nameLabel = (TextView) returnedView.findViewById(ViewIds.title);

        nameLabel.setText(screen.getName());
        // 0xdeadbeef marks "no custom text color"
        if (textColor != 0xdeadbeef) {
            nameLabel.setTextColor(textColor);
        }

        return returnedView;
    }

    private List filterEntries(final String filterText) {
        List result;

        // A non-empty filter is trimmed and lowercased, then matched as a substring of each
        // lowercased screen name. For example, " Map " matches "Site map". A filter of only spaces
        // trims to "" and so matches every named screen. Screens with a null name never match a
        // filter.
        if (filterText != null && filterText.length() > 0) {
            result = new ArrayList();

            String filterLower = filterText.trim().toLowerCase();
            for (Object o : dataSource.getSubScreens()) {
                Screen screen = (Screen) o;
                if (screen.getName() != null &&
                        screen.getName().toLowerCase().contains(filterLower)) {
                    result.add(screen);
                }
            }
        } else {
            // With no filter, every sub-screen is copied into a new list in source order.
            result = new ArrayList();
            for (Object subScreen : dataSource.getSubScreens()) {
                Screen screen = (Screen) subScreen;
                result.add(screen);
            }
        }

        return result;
    }

    /**
     * The category comes from the screen's "screen-category" value; null or empty means
     * uncategorized. Input order is kept within each group. For example, A (none), B ("News"), C
     * ("Alerts") and D ("News") yield [A, header Alerts, C, header News, B, D].
     */
    private List groupByCategory(final List screens) {
        List uncategorizedScreens = new ArrayList();
        Map categories = new HashMap();
        String screenCategory;

        /* Collect uncategorized screens in one list,
         * Group the categorized screens by their categories.
         */
        for (Object o : screens) {
            Screen screen = (Screen) o;
            screenCategory = screen.getValue("screen-category");
            if (screenCategory == null || screenCategory.equals("")) {
                uncategorizedScreens.add(screen);
            } else {
                List categoryList = (List) categories.get(screenCategory);
                if (categoryList == null) {
                    categoryList = new ArrayList();
                    categories.put(screenCategory, categoryList);
                }
                categoryList.add(screen);
            }
        }

        // Create array of category names and sort them
        String[] categoryNames = new String[categories.size()];
        int categoryArrayIndex = 0;
        for (Object o : categories.keySet()) {
            screenCategory = (String) o;
            categoryNames[categoryArrayIndex++] = screenCategory;
        }
        // Sorting the names gives a fixed category order whatever the HashMap iteration order is.
        // The sort is case-sensitive, so "Zoo" comes before "apple".
        Arrays.sort(categoryNames);

        List categorizedScreens = new ArrayList();

        // Add uncategorized screens to the beginning of the list
        for (Object o : uncategorizedScreens) {
            Screen screen = (Screen) o;
            categorizedScreens.add(new ScreenTarget(screen));
        }

        // Append categorized screens
        for (String categoryName : categoryNames) {
            // A header row built from the category name comes before that category's screens.
            categorizedScreens.add(new ScreenTarget(categoryName));

            List categoryList = (List) categories.get(categoryName);
            for (Object o : categoryList) {
                Screen screen = (Screen) o;
                categorizedScreens.add(new ScreenTarget(screen));
            }
        }

        return categorizedScreens;
    }

    /**
     * Returns true as soon as one screen row has a non-empty portrait or landscape icon name.
     * Header rows are skipped, and an empty list gives false.
     */
    private boolean hasIcons() {
        for (Object o : entries) {
            ScreenTarget st = (ScreenTarget) o;
            if (st.getScreen() == null) {
                continue;
            }

            Screen screen = st.getScreen();
            if (screen.getIconPortrait() != null &&
                    !screen.getIconPortrait().equals("") ||
                    screen.getIconLandscape() != null &&
                            !screen.getIconLandscape().equals("")) {
                return true;
            }
        }

        return false;
    }
}
