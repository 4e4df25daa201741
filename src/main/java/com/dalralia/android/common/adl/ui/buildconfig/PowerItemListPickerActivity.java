package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 * Subclass of the ItemListPickerActivity specialized for the 
 * power item list.
 */
public class PowerItemListPickerActivity extends BaseItemListPickerActivity {
	
	/**
	 * Null when no "requiredTags" extra is given, which means no filtering.
	 */
	private List requiredTags;
	
    /**
     * Built lazily on first use and then reused for the life of the activity.
     */
    private ConfigOption[] items;		// Cached list of options.

    @Override
    public void onCreate(Bundle savedInstanceState) {
		// The selection mode and the tag filter must be set before super.onCreate, which may
		// already ask for the option items.
		setMultiSelect(false);
		setMaxQuantity(1);   // Only allow one power item to be selected.

		Intent intent = getIntent();
        String requiredTagsFilter = intent.getStringExtra("requiredTags");
        if (requiredTagsFilter != null) {
        	requiredTags = StringUtils.split(requiredTagsFilter, ',', true);
        }
        
		super.onCreate(savedInstanceState);
    }

    /** Locates all allowable power items in the configuration. */
    public static List findPowerItems(BuildConfig config) {
    	List powerItems = new ArrayList(); 
    	
    	// Locate all containers that are connected to a power item.
    	String powerTag = config.getSpecRoot().getPropertyOrDefault("POWER_TAG", "PM");
    	List containers = config.getTopItem().getContainers();
    	for (Iterator i=containers.iterator(); i.hasNext(); ) {
    		Container c = (Container) i.next();
    		if (c.getRequires().contains(powerTag)) {
    			ContainerSelection selection = new ContainerSelection(config, config.getTopItem(), config.getConfigTopItem(), c, config.getConfigTopItem().getContainer(c.getId()));
    			List allowedItems = selection.getAllowedItems();
    			for (Iterator j=allowedItems.iterator(); j.hasNext(); ) {
    				Item item = (Item) j.next();
    				boolean found = false;
    				// A linear scan per item, so the cost is quadratic in the number of power
    				// items.
    				for (Iterator p=powerItems.iterator(); p.hasNext(); ) {
    					Item powerItem = (Item) p.next();
    					if (item.getId().equals(powerItem.getId())) {
    						found = true;
    						break;   // No need to add duplicates, means that this item has multiple containers.
    					}
    				}
    				if (!found) {
    					powerItems.add(item);
    				}
    			}
    		}
    	}
    	
    	return powerItems;
    }

    @Override
    protected ConfigOption[] getOptionItems() {
        // Stays null until config is set. A later call builds the options once config exists.
        if (items == null && config != null) {
            items = createItemDialog();
        }
    	return items;		
    }
    
    @Override
    protected void refreshSummary() {
    	// Nothing to refresh for power items.
    }

    @Override
    protected void onItemAdded() {
        Intent intent = new Intent();
        List items = getItems();
        // With no selection the activity stays open and asks the user to pick an item. Only the
        // first selected item is returned.
        if (items.size() > 0) {
	        intent.putExtra("powerItemId", ((Item)items.get(0)).getId());
	        setResult(RESULT_OK, intent);
	        finish();
        } else {
            Toast.makeText(PowerItemListPickerActivity.this, "You must select a power item", Toast.LENGTH_LONG).show();
        }
    }
    
    /** Builds the sorted options for all power items, filtered by the required tags if given. */
    private ConfigOption[] createItemDialog() {
    	
    	// Calculate list of power items
    	List powerItems = findPowerItems(config);
    	
    	// Preprocess values for filtering.
    	PrepromptInfo info = new PrepromptInfo(powerItems);
        List options = info.getOtherItems();

        // If requested, filter by tags
        if (requiredTags != null) {
            List filteredOptions = new ArrayList();
            for (Iterator i=options.iterator(); i.hasNext(); ) {
                Item item = (Item) i.next();

                if (item.matchesTags(requiredTags)) {
                    filteredOptions.add(item);
                }
            }

            // Copy results to options list.
            options = filteredOptions;
        }

    	ConfigOption[] itemOptions = new ConfigOption[options.size()];

    	// Create a ConfigOption for each item.
    	for (int i=0; i<itemOptions.length; i++) {  
    		Item item = (Item) options.get(i);
    		itemOptions[i] = new ConfigOption(item, null);
    	}
    	
    	// Sort the options.
    	ConfigOption.sortOptions(itemOptions);
    	
    	return itemOptions;
    }
}
