package com.dalralia.android.common.adl.ui.activity;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.ui.carousel.CarouselAdapter;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows screens in a carousel, first dropping hidden and filler screens, then narrowing the rest
 * by a selected filter word.
 */
public class AdlCarouselAdapter extends CarouselAdapter {
    /** The list of all items to be displayed. */
    private List allItems;

    /** The list of items that pass the current filter criteria. */
    private List filteredItems;

    /** The currently selected filter word. */
    private String selectedFilter;


    public AdlCarouselAdapter(AdlActivity activity, List items) {
        super(activity, activity.getDialogManager());

        // Hidden and filler screens are removed once, at construction; all later filtering starts
        // from this reduced list.
        allItems = filterVisible(items);
        // selectedFilter is still null here, so every visible item passes at first.
        applyFilter();
    }

    /**
     * Returns a count of the number of items that pass the current
     * filter criteria.
     */
    @Override
    public int getCount() {
        return filteredItems.size();
    }

    /**
     * Returns the screen that's represented by the given filtered index.
     * The object is a Screen.
     */
    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered list, so ids change whenever the filter changes.
        return position;
    }

    @Override
    public String getImageUrl(int position) {
        Screen screen = (Screen) getItem(position);
        String iconUrl = screen.getIconPortrait();

        // Fall back to default icon if it's unspecified.
        if (iconUrl == null || iconUrl.equals("")) {
            // Used both when the icon is null and when it is an empty string.
            iconUrl = "defaulticon.png";
        }

        return iconUrl;
    }

    /**
     * Returns an ordered list of all filter names used by any items
     * in the underlying collection, in the order of their first
     * appearance, preceded by "All".
     */
    public List getFilterNames() {
        List filterNames = new ArrayList();
        // "All" always comes first, and applyFilter treats it as "no filter".
        filterNames.add("All");
        
        for (Iterator i = allItems.iterator() ; i.hasNext() ;) {
            Screen screen = (Screen) i.next();
            String filters = screen.getValue("filters");
            
            if (filters != null && ! filters.equals("")) {
                // Filters are a '|' separated list; for example "news|sports" gives the words news
                // and sports.
                List filterWords = StringUtils.split(filters, '|', true);
                for (Iterator j = filterWords.iterator() ; j.hasNext() ;) {
                    String filterWord = (String) j.next();
                    // contains makes this quadratic in the number of distinct words, but it keeps
                    // each word once, at its first appearance.
                    if (! filterNames.contains(filterWord)) {
                        filterNames.add(filterWord);
                    }
                }
            }
        }

        return filterNames;
    }

    /**
     * Selects a filter word, filtering the adapter's items to exclude
     * ones that don't match the given word.  All of the adapter's
     * getCount and getItem methods change their behavior as a result
     * of this, so the adapter's registered dataSetObservers are
     * notified whenever the filter changes.  The given filter word
     * should be "All" to display all items.
     */
    public void setFilter(String word) {
        // Selecting the same word again, null included, neither rebuilds the list nor notifies
        // observers.
        if (! StringUtils.equalsNullSafe(word, selectedFilter)) {
            selectedFilter = word;
            applyFilter();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the items from the given collection that don't have
     * their hidden flags set to "1" and aren't fillers.
     */
    private List filterVisible(List allItems) {
        List filteredItems = new ArrayList();

        for (Iterator i = allItems.iterator() ; i.hasNext() ;) {
            Screen screen = (Screen) i.next();

            String flag = screen.getValue("hidden");
            boolean isHidden = (flag != null && flag.equals("1"));

            // Allow all screens except hidden ones and delimiters.
            if (! isHidden && ! screen.getType().equalsIgnoreCase("filler")) {
                filteredItems.add(screen);
            }
        }

        return filteredItems;
    }

    /**
     * Rebuilds the list of items from this adapter's underlying
     * collection that match this adapter's current filter criteria.
     */
    private void applyFilter() {
        // A new list is built instead of cleared, so a list already handed out by getItem callers
        // stays unchanged.
        filteredItems = new ArrayList();

        // If there are no filter criteria, then any items match.
        if (selectedFilter == null || selectedFilter.equals("") ||
                selectedFilter.equals("All")) {
            filteredItems.addAll(allItems);
        }

        // Otherwise, include only items whose filters list includes the
        // selected filter.
        else {
            for (Iterator i = allItems.iterator() ; i.hasNext() ;) {
                Screen screen = (Screen) i.next();
                String filters = screen.getValue("filters");

                // Screens with no filters value never match a specific filter word, so they appear
                // only under "All".
                if (filters != null && ! filters.equals("")) {
                    List filterWords = StringUtils.split(filters, '|', true);
                    // The match is exact and case-sensitive against each split word.
                    if (filterWords.contains(selectedFilter)) {
                        filteredItems.add(screen);
                    }
                }
            }
        }
    }
}
