/*
 * Backs a list of ConfigOption rows: options holds the full array, sorted in place by setOptions,
 * and visibleOptions holds the subset that passes the current filter. setOptions and setFilter
 * both rebuild the visible list and notify the list, while selection and quantity queries such as
 * getSelectedItems and quantityExcluding walk the full array, so options hidden by the filter
 * still count. setOptions must run before those queries, which read options without a null check.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.config.ConfigCopier;
import com.dalralia.android.common.config.Item;

import java.util.ArrayList;
import java.util.List;

class ConfigOptionAdapter extends BaseAdapter {

    private ConfigOption[] options;
    private String filter;
    private LayoutInflater inflater;
    /**
     * Positions in getCount, getItem and getView index this filtered list, not options.
     */
    private List visibleOptions;
    private boolean showQuantity;
    
    public ConfigOptionAdapter(final Context context) {
        this.inflater = LayoutInflater.from(context);
        this.visibleOptions = new ArrayList();
        this.showQuantity = true;
    }
    
    @Override
    public int getCount() {
        return visibleOptions.size();
    }

    @Override
    public Object getItem(final int position) {
        return visibleOptions.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    public void setShowQuantity(final boolean showQuantity) {
        this.showQuantity = showQuantity;
    }
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View result;

        if (convertView == null) {
            // A row is inflated only when the list has no view to recycle.
            result = inflater.inflate(LayoutIds.list_item_build_config_option, parent, false);
        } else {
            result = convertView;
        }

        ConfigOption item = (ConfigOption)visibleOptions.get(position);
        CheckBox checkbox = (CheckBox)result.findViewById(ViewIds.checkbox);
        // The checkbox takes neither clicks nor focus, so taps reach the list row and the box only
        // mirrors isSelected.
        checkbox.setClickable(false);
        checkbox.setFocusable(false);
        checkbox.setChecked(item.isSelected());

        TextView nameText = (TextView)result.findViewById(ViewIds.name);
        nameText.setText(item.getDescription());

        TextView qtyText = (TextView)result.findViewById(ViewIds.quantity);
        qtyText.setText("Qty: " + item.getQuantity());
        // The quantity shows only for selected options and only when showQuantity is set.
        qtyText.setVisibility(showQuantity && item.isSelected() ? View.VISIBLE : View.GONE);
        
        return result;
    }

    public void setFilter(final String newFilter) {
        this.filter = newFilter;
        this.applyFilter(this.filter);
        this.notifyDataSetChanged();
    }
    
    public void setOptions(final ConfigOption[] options) {
        this.options = options;
        // Sorting changes the caller's array, since Arrays.sort works in place.
        ConfigOption.sortOptions(options);
        this.applyFilter(this.filter);
        this.notifyDataSetChanged();
    }

    public List getSelectedItems() {
        List selected = new ArrayList();
        
        for (ConfigOption option : options) {
            if (option.isSelected()) {
                // Each selected option adds the item ConfigCopier.copyItem returns, with its
                // quantity property set to the option's quantity.
                Item item = ConfigCopier.copyItem(option.getSpecItem());
                item.setProperty("quantity", "" + option.getQuantity());
                selected.add(item);
            }
        }

        return selected;
    }

    public void clearSelections() {
        for (ConfigOption o : options) {
            o.setSelected(false);
        }

        this.notifyDataSetChanged();
    }

    public ConfigOption findOption(final String id) {
        if (options != null) {
            for (ConfigOption option : options) {
                // Returns the first option whose id equals id, or null when options is unset or
                // nothing matches.
                if (id.equals(option.getName())) {
                    return option;
                }
            }
        }

        return null;
    }

    final int getTotalQuantity() {
        return quantityExcluding(null);
    }
    
    /**
     * Sums quantities of selected options other than item, compared by identity; with A=2 and B=3
     * selected, quantityExcluding(B) is 2 and getTotalQuantity is 5.
     */
    int quantityExcluding(ConfigOption item) {
        int result = 0;

        for (ConfigOption opt : options) {
            if (opt.isSelected() && (opt != item)) {
                result += opt.getQuantity();
            }
        }

        return result;
    }
    
    private void applyFilter(final String filter) {
        List newItems = new ArrayList();

        if (options != null) {
            for (ConfigOption option : options) {
                if (option.matchesFilter(filter)) {
                    newItems.add(option);
                }
            }
        }

        this.visibleOptions = newItems;
    }

}
