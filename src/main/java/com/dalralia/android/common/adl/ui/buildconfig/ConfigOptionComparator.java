/*
 * Raw Comparator that casts both arguments to ConfigOption and delegates to compareWith:
 * description, then SKU, then id.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import java.util.Comparator;

class ConfigOptionComparator implements Comparator {

    @Override
    public int compare(final Object a, final Object b) {
        return compareOptions((ConfigOption)a, (ConfigOption)b);
    }
    
    public int compareOptions(final ConfigOption a, final ConfigOption b) {
        return a.compareWith(b);
    }
}
