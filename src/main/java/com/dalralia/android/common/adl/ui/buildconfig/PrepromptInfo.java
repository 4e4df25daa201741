package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class finds the first item with choices for preprompt.
 * 
 * It then collects value pair choices from the given spec items.
 * It also excludes the spec item with the choices.
 */
public class PrepromptInfo {
	//---------------------------------------------------------------------------
	// Member variables

	// Preprompt-enabled item
	private Item prepromptItem;

	// Other spec items besides prepromptItem
	private List otherItems;

	// Final choices in GUI format
	// Each element is a ValuePairList
	private List choices;

	//---------------------------------------------------------------------------
	// Constructors

	public PrepromptInfo(List specItems) {
		prepromptItem = findPrepromptItem(specItems);
		otherItems = excludePrepromptItem(specItems);
		choices = buildChoices(specItems);
	}

	//---------------------------------------------------------------------------
	// Getters

	public List getOtherItems() {
		return otherItems;
	}

	public List getChoices() {
		return choices;
	}

	/**
	 * Defaults to "0" when there is no preprompt item or it has no preprompt property.
	 */
	public String getPrepromptValue() {
		String value;
		if (prepromptItem != null) {
			value = prepromptItem.getPropertyOrDefault("preprompt", "0");
		} else {
			value = "0";
		}
		return value;
	}

	//---------------------------------------------------------------------------
	// Helpers

	private Item findPrepromptItem(List specItems) {
		// Look for item with preprompt turned on
		Iterator i = specItems.iterator();
		while (i.hasNext()) {
			// Get spec item with preprompt property
			Item specItem = (Item)i.next();
			String preprompt = specItem.getProperty("preprompt");

			// If preprompt turned on and choices exist
			if (specItem.getContainers().size() > 0 && preprompt != null
					&& (preprompt.equals("1") || preprompt.equals("2"))) {
				return specItem;
			}
		}

		// Return not found
		return null;
	}

	/**
	 * Every item that shares the preprompt item's id is excluded.
	 */
	private List excludePrepromptItem(List specItems) {
		// Copy list of items
		List subItems = new ArrayList();

		// Exclude item when not null and id's matched
		Iterator i = specItems.iterator();
		while (i.hasNext()) {
			Item specItem = (Item)i.next();
			if (prepromptItem == null
					|| !specItem.getId().equals(prepromptItem.getId())) {
				subItems.add(specItem);
			}
		}

		// Return list
		return subItems;
	}

	private List buildChoices(List specItems) {
		// Create result
		List guiChoices = new ArrayList();

		// If preprompt item exists, build one choice per container
		if (prepromptItem != null) {
			// Iterate the choices containers
			Iterator i = prepromptItem.getContainers().iterator();
			while (i.hasNext()) {
				// Get container
				Container container = (Container)i.next();

				// Convert list of tags to comma-delimited format
				String tags = StringUtils.join(container.getRequires(), ',');

				// Build a single container choice
				ValuePairList guiChoice = new ValuePairList(container.getName());
				guiChoices.add(guiChoice);

				// Scan for options in the other container items
				Iterator j = specItems.iterator();
				while (j.hasNext()) {
					// Get the item to be published
					Item specItem = (Item)j.next();

					// The item's property named after the container's tags holds the option
					String input = specItem.getProperty(tags);
					if (input == null || input.equals("")) {
						continue;
					}

					// Split input into tokens
					List inputs = StringUtils.split(input, '|', true);
					// Only values of exactly the form "key|value" are kept; anything else is
					// skipped without notice.
					if (inputs != null && inputs.size() == 2) {
						// Add key and value
						guiChoice.addPair((String)inputs.get(0),
								(String)inputs.get(1));
					}
				}
			}

			return guiChoices;
		} else {
			// Return empty
			return guiChoices;
		}
	}
}
