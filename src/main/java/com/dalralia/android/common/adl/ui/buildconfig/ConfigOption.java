/*
 * Wraps a spec item as a selectable choice in a list, with a selection flag and a quantity taken
 * from the matching config item when one exists. The adapter sorts options with compareWith and
 * filters them with matchesFilter, both of which read the description and SKU with null turned
 * into an empty string.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Item;

import java.util.Arrays;

public class ConfigOption {

    private Item item;
    private boolean selected;
    private int quantity;

    public ConfigOption(final Item item,
                        final Item configItem) {
        this.item = item;
        // An option counts as selected exactly when a config item was supplied.
        this.selected = (configItem != null);
        this.quantity = 1;
        
        if (configItem != null) {
            final String quantityStr = configItem.getProperty("quantity");
            
            if (quantityStr != null) {
                try {
                    // A quantity that is not a number, such as "two", leaves the default of 1.
                    quantity = Integer.parseInt(quantityStr);
                } catch (NumberFormatException e) {
                    // Keep the default quantity.
                }
            }
        }
    }
    
    public String getName() {
        return item.getId();
    }

    public String getDescription() {
        String result = item.getName();
        
        return (result == null) ? "" : result;
    }

    public String getSku() {
        String result = item.getProperty("sku");

        return (result == null) ? "" : result;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public void toggleSelected() {
        this.selected = !this.selected;
    }

    public Item getSpecItem() {
        return item;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(final int quantity) {
        this.quantity = quantity;
    }
    
    @Override
    public String toString() {
        return item.getName();
    }

    /**
     * Orders by description, then SKU, both ignoring case, then by id with case; a null other
     * returns -1, so this option sorts before it. For example, "Disk" and "disk" tie on
     * description, so the SKU decides.
     */
    public int compareWith(final ConfigOption other) {
        int result;

        if (other == null) {
            result = -1;
        } else {
            result = getDescription().compareToIgnoreCase(other.getDescription());
            if (result == 0) {
                result = getSku().compareToIgnoreCase(other.getSku());
                if (result == 0) {
                    // Fall back on ID (name) to get deterministic result
                    result = getName().compareTo(other.getName());
                }
            }
        }
        
        return result;
    }

    public static void sortOptions(final ConfigOption[] items) {
        Arrays.sort(items, new ConfigOptionComparator());
    }

    public boolean matchesFilter(final String filter) {
        boolean result = true;
        
        // A null or empty filter matches every option; otherwise the filter must appear, ignoring
        // case, in the description or the SKU, so "ssd" matches "Fast SSD".
        if ((filter != null) && !filter.equals("")) {
            final String filter2 = filter.toLowerCase();
            
            if (getDescription().toLowerCase().indexOf(filter2) < 0) {
                if (getSku().toLowerCase().indexOf(filter2) < 0) {
                    result = false;
                }
            }
        }
        
        return result;
    }

}
