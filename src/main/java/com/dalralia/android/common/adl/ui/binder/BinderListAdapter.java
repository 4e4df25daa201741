/*
 * Adapts two item lists into one sectioned list: a server-items title row, then the server items
 * or a single empty row, then a local-items title row, then the local items or a single empty row.
 * Both raw lists are kept unfiltered. Each change to them or to the filter text re-runs
 * filterItems and notifies observers, so the position arithmetic in getCount, getItemViewType and
 * getItem works on the filtered copies. getView inflates one shared layout and shows only the part
 * that matches the row type.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.download.DownloadStorage;
import com.dalralia.android.common.util.MimeTypes;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

class BinderListAdapter extends BaseAdapter {

	final BinderListActivity activity;
	private LayoutInflater inflater;

	/**
	 * May be null until setItems runs; filterItems treats a null list as empty.
	 */
	private List serverItems; // unfiltered
	private List localItems;  // unfiltered
	private String filter;
	
	/**
	 * Not null after the constructor, because applyFilter runs there and filterItems returns a new
	 * list even for null input.
	 */
	private List filteredServerItems;
	private List filteredLocalItems;

	public BinderListAdapter(BinderListActivity activity, Context context) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		
		// Builds empty filtered lists right away so getCount and getItemViewType work before any
		// items are set.
		applyFilter(null);
	}

	@Override
	public int getCount() {
		// Two title rows, plus at least one row per section, because an empty section shows an
		// empty row. Example: 3 server items and 0 local items give 2 + 3 + 1 = 6 rows.
		return (2 + Math.max(filteredServerItems.size(), 1) + Math.max(filteredLocalItems.size(), 1));
	}
	
    // View types: 1 server items title, 2 server item, 3 local items title, 4 local item, 5 empty item.
    @Override
    public int getItemViewType(int position) {
        // Each section counts as at least one row, so an empty section still gets its placeholder
        // row.
        int serverItemsCount = Math.max(filteredServerItems.size(), 1);
        int localItemsCount = Math.max(filteredLocalItems.size(), 1);
    	if (position < 0) throw new ArrayIndexOutOfBoundsException("Index " + position + " must be in range [0.." + (getCount()) + "].");
    	if (position == 0) return 1; // Server Items title
    	// Example with 3 server and 2 local items: position 0 is the first title, 1 to 3 are
    	// server items, 4 is the second title and 5 to 6 are local items; position 7 throws.
    	if (position < 1 + serverItemsCount) {
    		// With no filtered server items, position 1 is the empty row (type 5).
    		return (filteredServerItems.size() > 0 ? 2 : 5);
    	}
    	if (position == 1 + serverItemsCount) return 3; // Local Items title
    	if (position < 2 + serverItemsCount + localItemsCount) {
    		return (filteredLocalItems.size() > 0 ? 4 : 5);
    	}
    	throw new ArrayIndexOutOfBoundsException("Index " + position + " must be in range [0.." + (getCount()) + "].");
    }
    
    @Override
    public int getViewTypeCount() {
    	// Row types run from 1 to 5, and Android expects types below this count, so 6 covers them
    	// all.
    	return 6;
    }

	@Override
	public Object getItem(int position) {
		switch (getItemViewType(position)) {
		// Server items start at position 1, right after the first title.
		case 2: return filteredServerItems.get(position - 1);
		case 4: 
			int serverItemsCount = Math.max(filteredServerItems.size(), 1);
			// Skips the first title, the server section and the second title: with 3 server items,
			// position 5 maps to local index 5 - 3 - 2 = 0.
			return filteredLocalItems.get(position - serverItemsCount - 2);
		}
		// Title and empty rows have no backing item.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    @Override 
    public boolean isEnabled(int position) {
    	int type = getItemViewType(position);
    	// Only real item rows can be tapped; title and empty rows are disabled.
    	return (type == 2 || type == 4);
    }	

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        BinderItem item;
        TextView title;
        TextView description;
        ImageView image;
        String titleS;
        boolean cached;
        boolean available;

        // Creates view only if we cannot reuse it from temporary cache
        if (convertView == null) {
            // Every row type uses this one layout, so any recycled view can be reused at any
            // position.
            view = inflater.inflate(LayoutIds.list_item_binder, parent, false);
        } else {
            view = convertView;
        }

        // Find insertion points.
        View serverItemsTitle = view.findViewById(ViewIds.serverItemsTitle);
        View localItemsTitle = view.findViewById(ViewIds.localItemsTitle);
        View binderItem = view.findViewById(ViewIds.binderItem);
        View emptyItem = view.findViewById(ViewIds.emptyItem);
        
        // Hide views we don't need.
        serverItemsTitle.setVisibility(View.GONE);
        localItemsTitle.setVisibility(View.GONE);
        binderItem.setVisibility(View.GONE);
        emptyItem.setVisibility(View.GONE);
        
        // Show the insertion point we need.
        int type = getItemViewType(position);
        switch (type) {
        case 1: 
        	serverItemsTitle.setVisibility(View.VISIBLE);
        	break;
        case 2: 
        case 4:
        	binderItem.setVisibility(View.VISIBLE);
        	
            // Populate item data.
        	item = (BinderItem) getItem(position);
            image = (ImageView) view.findViewById(ViewIds.image);
            // When there is no icon, INVISIBLE keeps the icon's space in the layout instead of
            // collapsing it.
            if (item.icon != null && !item.icon.equals("")) {
            	image.setVisibility(View.VISIBLE);
            	activity.getDialogManager().loadImage(image, item.icon);
            } else {
            	image.setVisibility(View.INVISIBLE);
            }
            
            title = (TextView) view.findViewById(ViewIds.title);
            if (item.title != null && !item.title.equals("")) {
            	title.setVisibility(View.VISIBLE);
	            // A cached item gets a marker prefix. Its title is black when it is cached or
	            // MimeTypes.isConnected() is true, and grey otherwise.
	            cached = DownloadStorage.getInstance().isCached(item.link);
	            if (cached) {
	            	titleS = "\u25BC " + item.title;
	            } else {
	            	titleS = item.title;
	            }
	            title.setText(titleS);
	            
	            available = (cached || MimeTypes.isConnected());
	            title.setTextColor(available ? Color.BLACK : Color.GRAY);
            } else {
            	title.setVisibility(View.GONE);
            	// The text is also cleared so that a recycled row keeps no earlier title.
            	title.setText("");
            }
            
            description = (TextView) view.findViewById(ViewIds.description);
            if (item.detail != null && !item.detail.equals("")) {
            	description.setVisibility(View.VISIBLE);
            	description.setText(StringUtils.stripTags(item.detail));
            } else {
            	description.setVisibility(View.GONE);
            }
            
            break;
            
        case 3: 
        	localItemsTitle.setVisibility(View.VISIBLE);
        	break;
        	
        case 5:
        	emptyItem.setVisibility(View.VISIBLE);
        	break;
        	
    	default:
    		// Any other type leaves the row with all its parts hidden.
    		Log.w(BinderListActivity.logTag, "Unknown item type: " + type);
    		break;
        }
        
        return view;
    }

    public void setFilter(String f) {
    	// Stored so that later setItems calls re-apply the same filter.
    	filter = f;
    	applyFilter(filter);
    }
    
    /**
     * Counts the items shown, without the title and empty rows.
     */
    public int countItems() {
    	return filteredServerItems.size() + filteredLocalItems.size();
    }

    public List<BinderItem> getServerItems() {
    	return serverItems;
    }
    
    public List<BinderItem> getLocalItems() {
    	return localItems;
    }
    
    /**
     * Replaces both raw lists and re-filters them with the current filter text, which also
     * refreshes the list view.
     */
    public void setItems(List serverItems, List localItems) {
    	this.serverItems = serverItems;
    	this.localItems = localItems;
    	
    	applyFilter(filter);
    }
    
    private void applyFilter(String f) {
    	filteredServerItems = filterItems(serverItems, f);
    	filteredLocalItems = filterItems(localItems, f);
    	
    	this.notifyDataSetChanged();
    }
    
    /**
     * Returns a new list each time and leaves the raw lists unchanged. A null or empty filter
     * copies every item. Otherwise the filter is trimmed and lower-cased, and an item matches when
     * its title or detail contains it case-insensitively. Example: " Pump " matches the title
     * "Water pump". A filter of only spaces trims to empty, so any item with a non-null title or
     * detail matches.
     */
    private List filterItems(List items, String f) {
    	List filtered = new ArrayList();
    	
    	if (items != null) {
	    	if (f == null || f.length() <= 0) {
	    		for (BinderItem item : (List<BinderItem>)items) {
	    			filtered.add(item);
	    		}
	    	} else {
	    		f = f.trim().toLowerCase();
	    		for (BinderItem item : (List<BinderItem>)items) {
	    			if ((item.title != null && item.title.toLowerCase().contains(f)) ||
	    					(item.detail != null && item.detail.toLowerCase().contains(f))) {
	    				filtered.add(item);
	    			}
	    		}
	    	}
    	}
    	
    	return filtered;
    }
}
