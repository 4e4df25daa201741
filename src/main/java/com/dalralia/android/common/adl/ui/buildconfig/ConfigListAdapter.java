/*
 * Feeds a list a flat sequence of rows from a ConfigSetList: each visible ConfigSet gives one
 * header row, followed by one row for each Spec it holds. applyFilter rebuilds visibleItems from
 * configSets and the filter. setFilter and setConfigSets both run it and then notify, so the list
 * queries getCount, getItem and getView again. A position is resolved by walking visibleItems
 * every time, so getCount and getItem must agree on this layout of a header followed by its
 * configs.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ConfigListAdapter extends BaseAdapter {
    final ConfigListActivity activity;
    private LayoutInflater inflater;
    private ConfigSetList configSets;
    /**
     * ConfigSets that pass the filter, in the order of configSets. The list is replaced whole and
     * never edited in place.
     */
    private List visibleItems;
    private String filter;
    
    public ConfigListAdapter(ConfigListActivity activity, Context context) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.visibleItems = new ArrayList();
        // configSets is still null here, so the visible list starts empty until setConfigSets is
        // called.
        this.applyFilter(null);
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        int count = 0;
        Iterator it = this.visibleItems.iterator();
        while(it.hasNext()) {
            ConfigSet configSet = (ConfigSet) it.next();
            count += configSet.getConfigs().length;
        }
        // Example: sets with 3 and 1 configs give 4 config rows plus 2 headers, 6 in all.
        return count + this.visibleItems.size(); // don't forget to count the headers!
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Subtracts the size of each block in turn. With set A of 3 configs and set B of 1,
        // position 0 is A, 1 to 3 are A's configs, 4 is B and 5 is B's config; 6 or more returns
        // null.
        Iterator it = this.visibleItems.iterator();
        while(it.hasNext()) {
            ConfigSet configSet = (ConfigSet) it.next();
            if(position == 0) {
                return configSet;
            }
            position--;
            if(position < configSet.getConfigs().length) {
                return configSet.getConfigs()[position];
            }
            position -= configSet.getConfigs().length;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View oldView, ViewGroup parent) {
        // A recycled row may have been a header or a config before, so both containers get their
        // visibility set on every call.
        View view = null;
        if(oldView != null) {
            view = oldView;
        } else {
            view = this.inflater.inflate(LayoutIds.list_item_build_config, parent, false);
        }
        
        // actually bind data to the view
        Object target = this.getItem(position);
        View configSetContainer = view.findViewById(ViewIds.configSet);
        View configContainer = view.findViewById(ViewIds.config);
        if(target instanceof ConfigSet) {
            ConfigSet set = (ConfigSet) target;
            configSetContainer.setVisibility(View.VISIBLE);
            configContainer.setVisibility(View.GONE);
            TextView nameView = (TextView) view.findViewById(ViewIds.configSetName);
            nameView.setText(set.getName());
        } else if(target instanceof Spec) {
            Spec spec = (Spec) target;
            // The description shows the name of the spec's first top item, so each listed spec
            // needs at least one top item.
            Item mainComponent = (Item) spec.getTopItems().get(0);
            configSetContainer.setVisibility(View.GONE);
            configContainer.setVisibility(View.VISIBLE);
            TextView configNameView = (TextView) view.findViewById(ViewIds.configName);
            configNameView.setText(spec.getName());
            TextView configDescView = (TextView) view.findViewById(ViewIds.configDesc);
            configDescView.setText(mainComponent.getName());
            // A missing or empty quantity is shown as "1".
            String quantity = spec.getProperty("quantity");
            if(quantity == null || quantity.equals("")) {
                quantity = "1";
            }
            TextView quantityView = (TextView) view.findViewById(ViewIds.configQuantity);
            quantityView.setText(quantity);
        } else {
            throw new IllegalStateException("Unknown list item class: " + target.getClass().getName());
        }
        
        return view;
    }
    
    public String getFilter() {
        return this.filter;
    }
    
    /**
     * The raw filter is kept so a later setConfigSets applies it again.
     */
    public void setFilter(String filter) {
        this.filter = filter;
        this.applyFilter(filter);
        this.notifyDataSetChanged();
    }
    
    public void setConfigSets(ConfigSetList configSets) {
        this.configSets = configSets;
        this.applyFilter(this.filter);
        this.notifyDataSetChanged();
    }
    
    /**
     * Matches set names by case-insensitive substring after trimming the filter, so " pro "
     * matches "ProLine". A null or empty filter keeps every set. A filter of only spaces trims to
     * "" and so keeps every set with a name. Sets with a null name are skipped only while
     * filtering.
     */
    private void applyFilter(String filter) {
        List list = new ArrayList();
        if(this.configSets != null) {
            if (filter != null && filter.length() > 0) {
                filter = filter.trim().toLowerCase();
                ConfigSet[] sets = this.configSets.getSets();
                for(int i = 0, max = sets.length; i < max; i++) {
                    ConfigSet set = sets[i];
                    if(set.getName() == null) {
                        continue;
                    }
                    String searchString = set.getName().toLowerCase();
                    if (searchString.contains(filter)) {
                        list.add(set);
                    }
                } // for
            } else {
                ConfigSet[] sets = this.configSets.getSets();
                for(int i = 0, max = sets.length; i < max; i++) {
                    list.add(sets[i]);
                }
            }
        }
        this.visibleItems = list; // atomic (from the perspective of other threads)
    }
}
