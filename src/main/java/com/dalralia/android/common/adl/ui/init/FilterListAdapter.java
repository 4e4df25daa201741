/*
 * Backs a list view with an array of strings narrowed by a case-insensitive substring filter.
 * setItems replaces the array and clears the filter, and setFilter narrows it. Both rebuild
 * filteredItems through applyFilter and then notify the view. getCount, getItem and getView read
 * only the filtered list, which stays empty until setItems supplies an array.
 */
package com.dalralia.android.common.adl.ui.init;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Filterable list adapter.
 */
class FilterListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] allItems;
    private List filteredItems = new ArrayList();

    public FilterListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        applyFilter(null); //initialize filtered items to empty list
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int i) {
        return filteredItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the filter changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused with only its text replaced; otherwise a new row is inflated
        // from the platform's single-line list item layout.
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }

        String item = (String) getItem(i);
        TextView tv = (TextView) view.findViewById(android.R.id.text1);

        tv.setText(item);

        return view;
    }

    /**
     * Sets all items.
     *
     * @param items the new items
     */
    public void setItems(String[] items) {
        this.allItems = items;
        applyFilter(null); //reset filtered items
        notifyDataSetChanged(); //update view
    }

    /**
     * Sets the filter.  Only items containing the filter are returned.
     *
     * @param filter the filter
     */
    public void setFilter(String filter) {
        applyFilter(filter);
        notifyDataSetChanged(); //update view
    }

    private void applyFilter(String filter) {
        filteredItems.clear();

        if (allItems != null) {
            if (filter == null) {
                filter = "";
            }

            // Trimming and lower-casing the filter and each item makes matching ignore case and
            // outer spaces: the filter " Ab " becomes "ab" and matches "CaBle". A null or blank
            // filter becomes the empty string, which every item contains, so all items pass in
            // their original order.
            filter = filter.trim().toLowerCase();

            for (int i = 0; i < allItems.length; i++) {
                String item = allItems[i];

                if (item.toLowerCase().contains(filter)) {
                    filteredItems.add(item);
                }
            }
        }
    }
}
