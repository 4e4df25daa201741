/*
 * Orders category id strings, comparing them as integers when both parse and as plain strings
 * otherwise.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import java.util.Comparator;

/**
 * Category id comparator.  Compares ids by number if they are numbers.
 */
class CategoryIdComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        return compareIds((String) a, (String) b);
    }

    public int compareIds(String a, String b) {
        int comparison;

        try {
            int intA = Integer.parseInt(a);
            int intB = Integer.parseInt(b);

            // Numeric ids come out in descending order: comparing "3" with "10" gives 10 - 3 = 7,
            // so "10" sorts first.
            comparison = intB - intA;
        } catch (NumberFormatException e) {
            // If either id is not an integer, natural String order is used, so "a" sorts before
            // "b".
            comparison = a.compareTo(b);
        }

        return comparison;
    }
}
