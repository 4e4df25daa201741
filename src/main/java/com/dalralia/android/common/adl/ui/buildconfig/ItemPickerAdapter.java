/*
 * List adapter for the item picker. It keeps the full item list plus a filtered copy and serves
 * only the filtered copy to the view. The constructor filters once with no tags, which admits
 * every item. Each updateItems call filters again from the full list and notifies observers so the
 * view redraws. Each row's icon image is chosen by screen size.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.ui.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

class ItemPickerAdapter extends BaseAdapter {

        /**
         * The source list is never changed here. Each filter is rebuilt from it, so one filter
         * never narrows the next.
         */
        private List allItems;

	/**
	 * getCount, getItem and getView read this list, and applyFilter replaces it with a new list on
	 * every filter.
	 */
	private List filteredItems;

        final ItemPickerActivity activity;

        public ItemPickerAdapter(ItemPickerActivity activity, List items) {
                super();
		this.activity = activity;
                allItems = items;

		// This call must run in the constructor, because filteredItems is null until the first
		// filter and getCount would otherwise fail.
		applyFilter(null);
        }

        @Override
        public int getCount() {
                return filteredItems.size();
        }

        @Override
        public Object getItem(int position) {
		return filteredItems.get(position);
        }

        @Override
        public long getItemId(int position) {
                // The id is only the position in the filtered list, so the same item gets a
                // different id after the filter changes.
                return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					LayoutIds.list_item_container_item, parent, false);
		}
		Item item = (Item) getItem(position);

		ImageView icon = (ImageView)convertView.findViewById(ViewIds.icon);
		String imageName;
		// Large screens read the ipadimage property and other screens read iphoneimage. When the
		// chosen property is null, no image load is started.
		if (ImageLoader.isLargeScreen(activity)) {
			imageName = item.getProperty("ipadimage");
		} else {
			imageName = item.getProperty("iphoneimage");
		}
		if (imageName != null) {
			activity.getDialogManager().loadImage(icon, imageName);
		}
		return convertView;
        }

	public void updateItems(List tags) {
		applyFilter(tags);
		// Without this notification the attached view would keep drawing the old filtered list.
		notifyDataSetChanged();
	}

	private void applyFilter(List tags) {
		List newFilteredItems = new ArrayList();
		for (Object allItem : allItems) {
			Item itemObj = (Item) allItem;
			// Null tags keep every item, while any non-null list, even an empty one, is judged by
			// each Item's matchesTags.
			if (tags == null || itemObj.matchesTags(tags)) {
				newFilteredItems.add(itemObj);
			}
		}
		filteredItems = newFilteredItems;
	}
}
