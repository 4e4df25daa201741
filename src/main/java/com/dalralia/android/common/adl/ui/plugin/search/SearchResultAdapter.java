package com.dalralia.android.common.adl.ui.plugin.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;

/**
 * The adapter which is used to bind the search results into the list view.
 */
class SearchResultAdapter extends ArrayAdapter {

	final SearchPluginActivity activity;
	
	/**
	 * Holds the query of the last delivered search; performSearch compares against it to skip
	 * repeated searches.
	 */
	private String filter = null;
	
	public SearchResultAdapter(SearchPluginActivity activity, Context context) {
		// ViewIds.title is the text field the ArrayAdapter fills by default, but getView below
		// sets it directly.
		super(context, LayoutIds.list_item_search_plugin, ViewIds.title);
		this.activity = activity;
	}
	
	public String getQuery() {
		return filter;
	}
	
	public void setQuery(String filter) {
		this.filter = filter;
	}
	
	/**
	 * Sets the View that is returned to reflect one of the search result entries.
	 * Caches views (using the recycle bin pattern) to make scrolling as fast as possible.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			// Inflated views are reused through convertView, so every field is set again below for
			// each position.
			view = vi.inflate(LayoutIds.list_item_search_plugin, parent, false);
		}
		
		SearchResult item = (SearchResult) getItem(position);
		
		ImageView imageView = (ImageView) view.findViewById(ViewIds.icon);
		// A resource icon takes priority over a URL. With neither, a recycled view keeps its
		// previous image.
		if (item.getIconResId() != SearchResult.NO_ICON) {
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

}
