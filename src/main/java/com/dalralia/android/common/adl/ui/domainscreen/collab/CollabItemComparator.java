package com.dalralia.android.common.adl.ui.domainscreen.collab;

import java.util.Comparator;

import org.json.JSONObject;

/** Compares pairs of collab list items in a way that's appropriate for
 * presenting them to the user. */
class CollabItemComparator implements Comparator {
	
	final CollabListAdapter adapter;
	
	CollabItemComparator(CollabListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareItems((JSONObject)o1, (JSONObject)o2);
	}
	
	// A negative "distance" means item1 should get higher up in the list.
	// A positive "distance" means item1 should get lower in the list.
	// Zero means item2 can take item1's spot in the list.
	public int compareItems(JSONObject item1, JSONObject item2) {
		String type1 = item1.optString("type", "");
		String type2 = item2.optString("type", "");
		
		// Folders always come before other items, whatever the sort key.
		if (type1.equals("folder") && !type2.equals("folder"))
			return -1;
		if (!type1.equals("folder") && type2.equals("folder"))
			return 1;
		
		int sortBy = adapter.sortBy;
		switch (sortBy) {
		case 0: { // title
			int diff = item1.optString("title", "").compareToIgnoreCase(item2.optString("title", ""));
			if (diff != 0) return diff;
			break;
		}
			
		case 1: { // view count
			int item1ViewCount = item1.optInt("viewCount", 0);
			int item2ViewCount = item2.optInt("viewCount", 0);
			// View count sorts in descending order, so items with more views come first.
			if (item1ViewCount < item2ViewCount) return 1;
			if (item1ViewCount > item2ViewCount) return -1;
			break;
		}
			
		case 2: { // rating
			// The rating is read with optDouble, so any fraction is kept: 4.7 ranks above
			// 4.2.
			double item1Rating = item1.optDouble("rating", 0);
			double item2Rating = item2.optDouble("rating", 0);
			if (item1Rating < item2Rating) return 1;
			if (item1Rating > item2Rating) return -1;
			break;
		}
		
		case 3: // date
			break;
	
		default:
			throw new IllegalStateException("Unknown sort-by type: " + sortBy);
		}
		
		// Sorting by date, or tied on the sort key: order by update date
		String item1Date = item1.optString("updated", "");
		String item2Date = item2.optString("updated", "");
		return item1Date.compareTo(item2Date);
	}
}
