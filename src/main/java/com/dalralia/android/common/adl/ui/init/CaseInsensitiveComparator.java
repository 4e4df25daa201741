/*
 * Orders campaign name strings ignoring case for Arrays.sort in AccountCampaignTask; both
 * arguments must be non-null Strings.
 */
package com.dalralia.android.common.adl.ui.init;

import java.util.Comparator;

/**
 * Compares campaigns in a case insensitive fashion.
 */
class CaseInsensitiveComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        return compareNames((String) a, (String) b);
    }

    public int compareNames(String a, String b) {
        return a.compareToIgnoreCase(b);
    }
}
