/*
 * Picker screen for adding optional items to a build configuration. It offers the shared spec's
 * optional children whose requirements the current build document meets, sorted, with any number
 * selectable. On each summary refresh, every optional item and every item unknown to the shared
 * spec is first removed from the build document, and then the items from getItems() are added
 * back. Adding an item ends the screen and returns the configuration as XML under configXml.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;

import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddOptionsActivity extends BaseItemListPickerActivity {
    private ConfigOption[] optionItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set ahead of super.onCreate; Integer.MAX_VALUE leaves the quantity effectively
    	// unbounded.
    	setMultiSelect(true);
    	setMaxQuantity(Integer.MAX_VALUE);
    	
    	super.onCreate(savedInstanceState);
    }
    
    /**
     * True as soon as any child has the optional property equal to "1"; any other value, or a
     * missing property, does not count.
     */
    public static boolean hasOptionalChild(Spec parent) {
		for (Item child : (List<Item>)parent.getItems()) {
			String optional = child.getProperty("optional");
			if (optional != null && optional.equals("1")) {
				return true;
			}
		}
		return false;
    }
    
    @Override
    protected ConfigOption[] getOptionItems() {
    	// Built once and cached; it stays null while config is null, so a later call tries again.
    	if (optionItems == null && config != null) {
    		optionItems = buildOptionArray();
    	}
    	return optionItems;
    }

    @Override
    protected void refreshSummary() {
		// Remove all stale things from spec
		removeStaleOptions();
		
	    // Put items into spec.
	    for (Item item : (List<Item>)getItems()) {
	    	config.getConfigDocument().addItem(item);
	    }
    }
    
    @Override
    protected void onItemAdded() {
    	Intent result = new Intent();
    	result.putExtra("configXml", config.toXmlString());
        setResult(RESULT_OK, result);
        finish();
    }

    private List createItemDialog() {
    	List allChildrenItems = new ArrayList();
    	
		// Collect optional catalog items whose requirements the build spec meets.
		Spec parentCatalogSpec = config.getSharedSpec();
		Spec parentCurrentSpec = config.getConfigDocument();
		boolean canChildrenSatisfyRequirements = true;
		// Only children with optional "1" are considered, and a missing requires property means
		// the child has no requirements.
		for(Item child : (List<Item>)parentCatalogSpec.getItems()) {
			Item currentBuildItem = parentCurrentSpec.getItem(child.getId());
			
			String optional = child.getProperty("optional");
			if (optional != null && optional.equals("1")) {
				
				String requires = child.getProperty("requires");
				if (requires != null) {
					// Requirements are checked against the current build document rather than the
					// shared spec, so what is offered depends on what is already built.
					List requirements = StringUtils.split(requires, ',', true);
					canChildrenSatisfyRequirements = 
							config.getConfigDocument().matchesRequirements(requirements);
				} else {
					canChildrenSatisfyRequirements = true;
				}
				
				if( canChildrenSatisfyRequirements) {
					// currentBuildItem is the build document's item looked up by the same id as
					// the catalog child.
					ConfigOption itemOption = new ConfigOption(child, currentBuildItem);
					allChildrenItems.add(itemOption);
				}
			}
		}
		
		return allChildrenItems;
    }
    
    private ConfigOption[] buildOptionArray() {
    	List items = createItemDialog();
    	ConfigOption[] itemsArray = 
    			(ConfigOption[]) items.toArray(new ConfigOption[items.size()]);
    	// Sorted in place before it is cached.
    	ConfigOption.sortOptions(itemsArray);
    	return itemsArray;
    }
    
    private void removeStaleOptions() {
		List<String> staleRemovalList = new ArrayList<String>();
		
        for(Item theItem : (List<Item>)config.getConfigDocument().getItems() ) {
        	Item catalogItem = config.getSharedSpec().getItem(theItem.getId());
        	
        	// Build items whose catalog entry is optional are removed, and so are items missing
        	// from the catalog; non-optional catalog items stay.
        	if (catalogItem != null) {
        		String optional = catalogItem.getProperty("optional");
        		if (optional != null && optional.equals("1")) {
            		staleRemovalList.add(theItem.getId());
            	}
        	} else {
        		staleRemovalList.add(theItem.getId());
        	}
        }
        
        // Ids are gathered first and removed in a second loop, so the document's item list is not
        // changed while it is being iterated.
        for(String staleKey : staleRemovalList) {
    		config.getConfigDocument().removeItem(staleKey);
        }
    }
}
