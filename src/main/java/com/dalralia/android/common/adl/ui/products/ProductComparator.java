/*
 * Orders Product objects by web name, case-sensitively, for the raw Comparator that Arrays.sort
 * takes.
 */
package com.dalralia.android.common.adl.ui.products;

import java.util.Comparator;

class ProductComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareProducts((Product) lhs, (Product) rhs);
	}
	
	public int compareProducts(Product lhs, Product rhs) {
		return lhs.compareByName(rhs);
	}

}
