package com.dalralia.android.common.adl.ui.plugin.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter which is used to bind the search results into the list view.
 */
class TreeAdapter extends BaseAdapter {

	/**
	 * A reference to the list view that is using this list.
	 */
	final TreePluginActivity activity;

	/**
	 * The text that is being used to filter the list.
	 */
	private String filter;
	
	/**
	 * The full set of items which are being displayed in the list.
	 */
	private List items;

	/**
	 * The set of items which are actually visible.
	 */
	private List visibleItems;
	
	/**
	 * Renders the views which are used to display the line items.
	 */
	private LayoutInflater inflater;
	
	public TreeAdapter(TreePluginActivity activity, Context context) {
		super();
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		this.visibleItems = new ArrayList();
		// Runs while items is still null, leaving an empty visible list until setItems is called.
		applyFilter(null);
	}
	
	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are positions in the filtered list, so they change whenever the filter changes.
		return position;
	}
	
	/**
	 * Sets the View that is returned to reflect one of the search result entries.
	 * Caches views (using the recycle bin pattern) to make scrolling as fast as possible.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = inflater.inflate(LayoutIds.list_item_tree_plugin, parent, false);
		}
		
		TreeItem item = (TreeItem) visibleItems.get(position);
		
		ImageView imageView = (ImageView) view.findViewById(ViewIds.icon);
		// A resource icon takes priority over a URL. With neither, a recycled row keeps its old
		// image.
		if (item.getIconResId() != TreeItem.NO_ICON) {
			imageView.setImageResource(item.getIconResId());
		} else if (item.getIconUrl() != null) {
			activity.getDialogManager().loadImage(imageView, item.getIconUrl());
		}
		
		TextView text = (TextView) view.findViewById(ViewIds.title);
		text.setText(item.getTitleText());
		
		text = (TextView) view.findViewById(ViewIds.description);
		text.setText(item.getDescription());

		return view;

	}
	
	public String getFilter() {
		return filter;
	}
	
	public void setFilter(String filter) {
		this.filter = filter;
		// The adapter recomputes its visible items before notifying the list, so getCount is
		// correct immediately afterwards.
		applyFilter(filter);
		notifyDataSetChanged();
	}
	
	public void setItems(List items) {
		this.items = items;
		// New items are filtered with the current filter, so an active search stays applied after
		// a reload.
		applyFilter(filter);
		notifyDataSetChanged();
	}
	
	private void applyFilter(String filterStr) {
		List newItems = new ArrayList();
		if (items != null) {
			// The match is a case-insensitive substring test on the title or the description. For
			// example, "Ap" matches "apple". A filter of only spaces trims to "" and matches every
			// item.
			if (filterStr != null && filterStr.length() > 0) {
				filterStr = filterStr.trim().toLowerCase();
				Iterator itemIterator = items.iterator();
				while (itemIterator.hasNext()) {
					TreeItem item = (TreeItem) itemIterator.next();
					if ((item.getTitleText() != null && item.getTitleText().toLowerCase().contains(filterStr)) ||
				        (item.getDescription() != null && item.getDescription().toLowerCase().contains(filterStr))) {
						newItems.add(item);
					}
				}
			} else {
				Iterator itemIterator = items.iterator();
				while (itemIterator.hasNext()) {
					newItems.add(itemIterator.next());
				}
			}
		}
		// A new list is always built, so later changes to the caller's list do not alter what is
		// displayed.
		visibleItems = newItems;
	}
}
