package com.dalralia.android.common.adl.ui.drupal;

import java.util.Comparator;
import java.util.Date;

/**
 * Comparator to sort Drupal nodes in the list.
 */
class NodeComparator implements Comparator {
    final NodeListAdapter adapter;

    /**
     * Constructs a new instance.
     *
     * @param _adapter The backing list adapter.
     */
    NodeComparator(final NodeListAdapter _adapter) {
        adapter = _adapter;
    }

    /**
     * Compares two Drupal nodes.
     *
     * @param o1 The first node to compare.
     * @param o2 The second node to compare.
     * @return The comparison result.
     */
    public int compare(final Object o1, final Object o2) {
        return compareNodes((DrupalNode) o1, (DrupalNode) o2);
    }

    /**
     * Compares two Drupal nodes.
     *
     * @param node1 The first node to compare.
     * @param node2 The second node to compare.
     * @return The comparison result.
     */
    public int compareNodes(final DrupalNode node1, final DrupalNode node2) {
        // Views and rating sort descending and title ascending; ties, and the date mode, fall
        // through to the date comparison below.
        switch (adapter.sortBy) {
            case 1: // page views
                int views1 = node1.getPageViews();
                int views2 = node2.getPageViews();
                if (views1 < views2) return 1;
                if (views1 > views2) return -1;
                break;
            case 0: // name
                // Throws if either node has a null title.
                int r = node1.getTitle().compareToIgnoreCase(node2.getTitle());
                if (r != 0) return r;
                break;
            case 2: // rating
                double rating1 = node1.getRating();
                double rating2 = node2.getRating();
                if (rating1 < rating2) return 1;
                if (rating1 > rating2) return -1;
                break;
            case 3: // date
                break;
            default:
                throw new IllegalStateException("Unknown sort-by type: " + adapter.sortBy);
        }

        // For date, or any other sort, if the major item is equal, sort by date.
        Date date1 = node1.getChanged();
        if (date1 == null) date1 = node1.getCreated();
        Date date2 = node2.getChanged();
        if (date2 == null) date2 = node2.getCreated();

        long l1 = 0;
        if (date1 != null) l1 = date1.getTime();
        long l2 = 0;
        if (date2 != null) l2 = date2.getTime();
        if (l1 < l2) return 1;
        if (l1 > l2) return -1;

        return 0;
    }
}
