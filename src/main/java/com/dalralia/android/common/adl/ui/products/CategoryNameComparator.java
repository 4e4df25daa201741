/*
 * Orders category names with String.compareTo, so sorting is case-sensitive and by character code;
 * a null name throws NullPointerException.
 */
package com.dalralia.android.common.adl.ui.products;

import java.util.Comparator;

class CategoryNameComparator implements Comparator<String> {

    final ProductListAdapter adapter;

    CategoryNameComparator(ProductListAdapter adapter) {
        this.adapter = adapter;
    }

    public int compare(String name1, String name2) {
        return compareNames(name1, name2);
    }

    public int compareNames(String name1, String name2) {
        return name1.compareTo(name2);
    }
}
