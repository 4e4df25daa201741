package com.dalralia.android.common.adl.ui.buildconfig;

import android.util.Log;

import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Maintains a user's selection in a place on the product (captured in a <i>container</i>)
 * or configuration in a build-config map. Also supplies validation.
 */
public class ContainerSelection {
	/**
	 * Used as the Android log tag for warnings about malformed spec properties and listener
	 * errors.
	 */
	private static final String logTag = ContainerSelection.class.getName();

	//---------------------------------------------------------------------------
	// Member variables

	private BuildConfig config;
	private Item specItem;
	private Item selectedItem;
	private Container specContainer;
	private Container container;
	private List listeners;

	//---------------------------------------------------------------------------
	// Constructors

	public ContainerSelection(BuildConfig config, Item specItem, Item selectedItem, Container specContainer, Container container) {
		// Trusts the caller to pass a matching set; unlike the id-based constructor, nothing here
		// is looked up or checked.
		this.config = config;
		this.specItem = specItem;
		this.selectedItem = selectedItem;
		this.specContainer = specContainer;
		this.container = container;
		this.listeners = new ArrayList();
	}

	/** Constructor */
	public ContainerSelection(BuildConfig config, String containerId) {
		this.config = config;

		// Find container
		container = (Container)config.getConfigDocument().resolve(containerId);
		if (container == null) {
			throw new IllegalArgumentException("Container not found in config: " + containerId);
		}

		// Find item in config
		selectedItem = container.getParentItem();

		// Find item in spec
		specItem = config.getSharedSpec().getItem(selectedItem.getId());
		if (specItem == null) {
			throw new IllegalArgumentException("Item not found in spec: " + container.getParentItem().getId());
		}

		// Find container in spec
		specContainer = specItem.getContainer(container.getId());
		if (specContainer == null) {
			throw new IllegalArgumentException("Container not found in spec: " + container.getId());
		}

		// Initialize listeners
		this.listeners = new ArrayList();
	}

	//---------------------------------------------------------------------------
	// Public methods

	public boolean hasItems() {
		// NOTE:  this is how empty is determined
		return (container.getItems().size() > 0);
	}

	public Container getSpecContainer() {
		return specContainer;
	}

	public Container getContainer() {
		return container;
	}

	/**
	 * Both checks run before anything is replaced, so an incompatible spec leaves the build
	 * config, item and container untouched.
	 */
	public void updateConfig(Spec newConfig) {
		// Check item compatibility
		Item newSelectedItem = (Item)newConfig.resolve(selectedItem.getPath());
		// The new spec must resolve the same path to an item with the same id as the spec item.
		if (newSelectedItem == null || !newSelectedItem.getId().equals(specItem.getId())) {
			throw new IllegalArgumentException("New configuration is incompatible with the old configuration.");
		}

		// Check container compatibility
		Container newContainer = (Container)newConfig.resolve(container.getPath());
		if (newContainer == null || !newContainer.getId().equals(specContainer.getId())) {
			throw new IllegalArgumentException("New configuration is incompatible with the old configuration.");
		}

		// Replace BuildConfig's config
		config.replaceConfig(newConfig);

		// Update selectedItem object
		this.selectedItem = newSelectedItem;

		// Update container object
		this.container = newContainer;

		// Notify listeners
		notifyListeners();
	}

	public void addListener(ContainerChangeListener listener) {
		listeners.add(listener);
	}

	public void clearItems() {
		if (container.getItems().size() > 0) {
			container.clearItems();
			notifyListeners();
		}
	}

	/**
	 * Resets this container's list of items to a single item.
	 */
	public void addItem(Item item) {
		// Whatever was in the container is dropped, leaving only this item.
		container.resetItems(item);
		notifyListeners();
	}

	/**
	 * Adds all the items in a list to this container's current list of items.
	 * Does not reset the existing items in the container.
	 */
	public void addItems(List items) {
		// Listeners are notified even when the list is empty or equal to what was there.
		container.setItems(items);
		notifyListeners();
	}

	public Item getSelectedItem() {
		// Only the first item counts as the selection; later items in the container are ignored
		// here.
		return container.getFirstItem();
	}

	public boolean isPowerSelection() {
		// A container counts as a power selection when its required tags include the POWER_TAG
		// value, which defaults to "PM".
		String powerTag = config.getSpecRoot().getPropertyOrDefault("POWER_TAG", "PM");
		return specContainer.getRequires().contains(powerTag);
	}

	public double getPrice() {
		// The sum comes from ConfigHelper.sumPartPower, so this returns power, not a price field.
		return ConfigHelper.sumPartPower(config.getSharedSpec(), container);
	}

	/**
	 * Validates configuration.
	 * Throws an exception on the first sign of inconsistency.
	 */
	public void validate() throws ConfigException {
		// Check quantity
		validateQuantity();

		// Check that the items are in the spec
		validateItems();

		// Check dependencies
		validateDependencies();
	}

	/**
	 * Quantity is the total of item quantities, not the number of items; a tag override can
	 * replace the spec maximum (see getMaxCount).
	 */
	public void validateQuantity() throws ConfigException {
		int quantity = container.getTotalItemQuantity();
		boolean satisfiesQuantity = (quantity >= specContainer.getMinItems() && quantity <= getMaxCount());
		if (!satisfiesQuantity) {
			throw new ConfigException(config.getSpecRoot().getPropertyOrDefault("ERROR_INCOMPLETE_CONFIG",
					"Missing.  Incomplete configuration.  Please add and try again.  Thank you.  ")
					+ "  " + specContainer.getName());
		}
	}

	/**
	 * Every item must exist in the shared spec and also be among getAllowedItems(); the first
	 * failure throws.
	 */
	public void validateItems() throws ConfigException {
		// Get items allowed in this container
		List specItems = getAllowedItems();

		// Check that all the items in this container are allowed
		Iterator i = container.getItems().iterator();
		while (i.hasNext()) {
			Item item1 = (Item)i.next();
			Item item2 = config.getSharedSpec().getItem(item1.getId());
			if (item2 == null) {
				throw new ConfigException("Configuration contains an item with an unknown id: " + item1.getId());
			}

			boolean found = false;
			Iterator j = specItems.iterator();
			while (j.hasNext()) {
				Item item3 = (Item)j.next();
				if (item2.getId().equals(item3.getId())) {
					found = true;
					break;
				}
			}

			if (!found) {
				throw new ConfigException(item2.getName() + " is not allowed in container " + specContainer.getName());
			}
		}
	}

	/**
	 * The exists and filter checks are passed false, so they are skipped when this container is
	 * empty.
	 */
	public void validateDependencies() throws ConfigException {
		// Check exists
		checkExistsDependency(false);

		// Check value
		checkValueDependencies();

		// Check filter
		checkFilterDependency(false);

		// Check cumulative items dependency
		checkMaxTypeItems();
	}

	/**
	 * Pass true to enforce the dependency even when this container is empty.
	 */
	public void checkExistsDependency(boolean doValidate) throws ConfigException {
		// Only if there are items or the check is forced
		if (hasItems() || doValidate) {
			// Get dependency property from spec
			String dependId = specContainer.getProperty("exists-dependency");
			if (dependId != null && !dependId.equals("")) {
				// Look up equivalent containers in spec and user configuration
				Container dependContainerSpec = specItem.getContainer(dependId);
				Container dependContainer = selectedItem.getContainer(dependId);
				if (dependContainerSpec == null || dependContainer == null) {
					throw new ConfigException("There is a missing container with id "
							+ dependId
							+ " that is the target of an exists-dependency for this selected container "
							+ specContainer.getName()
							+ " with id "
							+ specContainer.getId()
							+ ".");
				}

				// Fail if the other container is empty
				if (dependContainer.getTotalItemQuantity() <= 0) {
					throw new ConfigException(dependContainerSpec.getName() + " is empty.  "
							+ "This selection requires you to add " + dependContainerSpec.getName() + " first.");
				}
			}
		}
	}

	public void checkValueDependencies() throws ConfigException {
		checkValueDependencyList(container.getItems());
	}

	/**
	 * When "tag-dependency" is set, the check only applies if the dependency container holds an
	 * item matching one of those tags.
	 */
	public void checkValueDependencyList(List items) throws ConfigException {
		// This check only applies if we got items
		if (items.size() > 0) {
			// Get dependency property from spec
			String dependId = specContainer.getProperty("value-dependency");
			if (dependId != null && !dependId.equals("")) {
				// Look up equivalent containers in spec and user configuration
				Container dependContainerSpec = specItem.getContainer(dependId);
				Container dependContainer = selectedItem.getContainer(dependId);
				if (dependContainerSpec == null || dependContainer == null) {
					throw new ConfigException("There is a missing container with id " + dependId
							+ " that is the target of a value-dependency for this selected container "
							+ specContainer.getName() + " with id " + specContainer.getId() + ".");
				}

				// Only check dependency on tagged items
				String tagDependency = (String)specContainer.getProperty("tag-dependency");
				boolean tagFound = true;
				if (tagDependency != null && !tagDependency.equals("")) {
					// The split here uses the char ',' while checkValueDependency uses the string
					// ","; both are meant to split on commas.
					tagFound = containsCompatibleItem(dependContainer, StringUtils.split(tagDependency, ',', true));
				}

				// If we found a tagged item, check that the items match for one of the styled items
				if (tagFound) {
					// Check that one of the styled items is selected
					Iterator i = items.iterator();
					while (i.hasNext()) {
						Item item = (Item)i.next();
						// There is no null check, so every item must exist in the shared spec.
						Item specItem = config.getSharedSpec().getItem(item.getId());

						// Only check dependency on styled items being edited
						if (specItem.matchesTags(dependContainerSpec.getRequires())) {
							// Check that the same item is selected
							if (dependContainer.getItem(specItem.getId()) == null) {
								// Fail if styled item selections don't match
								throw new ConfigException(dependContainerSpec.getName() + " has a different selection.  "
										+ "This selection must be the same as in "
										+ dependContainerSpec.getName() + ".");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Single-item form of checkValueDependencyList; it runs even when the container is empty and
	 * uses the given item's own tags.
	 */
	public void checkValueDependency(Item item) throws ConfigException {
		// Get dependency property from spec
		String dependId = specContainer.getProperty("value-dependency");
		if (dependId != null && !dependId.equals("")) {
			// Look up equivalent containers in spec and user configuration
			Container dependContainerSpec = specItem.getContainer(dependId);
			Container dependContainer = selectedItem.getContainer(dependId);
			if (dependContainerSpec == null || dependContainer == null) {
				throw new ConfigException("There is a missing container with id "
						+ dependId
						+ " that is the target of a value-dependency for this selected container "
						+ specContainer.getName() + " with id " + specContainer.getId() + ".");
			}

			// Only check dependency on tagged items
			String tagDependency = (String)specContainer.getProperty("tag-dependency");
			boolean tagFound = true;
			if (tagDependency != null && !tagDependency.equals("")) {
				tagFound = containsCompatibleItem(dependContainer, StringUtils.split(tagDependency, ",", true));
			}

			// If we found a tagged item, check that the given item matches
			if (tagFound) {
				// Only check dependency on styled items being edited
				if (item.matchesTags(dependContainerSpec.getRequires())) {
					// Check that the same item is selected
					if (dependContainer.getItem(item.getId()) == null) {
						// Fail if styled item selections don't match
						throw new ConfigException(dependContainerSpec.getName() + " has a different selection.  "
								+ "This selection must be the same as in " + dependContainerSpec.getName()
								+ ".");
					}
				}
			}
		}
	}

	public void checkFilterDependency(boolean doValidate) throws ConfigException {
		// Only if there are items or the check is forced
		if (hasItems() || doValidate) {
			// Get dependency property from spec
			String dependId = specContainer.getProperty("filter-dependency");
			if (dependId != null && !dependId.equals("")) {
				// Look up equivalent containers in spec and user configuration
				Container dependContainerSpec = specItem.getContainer(dependId);
				Container dependContainer = selectedItem.getContainer(dependId);
				if (dependContainerSpec == null || dependContainer == null) {
					throw new ConfigException("There is a missing container with id "
							+ dependId
							+ " that is the target of a filter-dependency for this selected container "
							+ specContainer.getName()
							+ " with id "
							+ specContainer.getId()
							+ ".");
				}

				// Fail if the other container is empty
				if (dependContainer.getTotalItemQuantity() <= 0) {
					throw new ConfigException(dependContainerSpec.getName()
							+ " is empty.  "
							+ "This selection requires you to add "
							+ dependContainerSpec.getName()
							+ " first.");
				}
			}
		}
	}

	/**
	 * Format is "tags|max||tags|max", for example "a,b|2||c|1"; a segment with fewer than two
	 * parts is logged and skipped.
	 */
	public void checkMaxTypeItems() throws ConfigException {
		// Find this dependency in the properties of the root item
		String depend;
		depend = config.getTopItem().getProperty("max-type-items-dependency");
		if (depend == null || depend.equals("")) {
			return;
		}

		// Split the property into distinct parts
		List depends = StringUtils.split(depend, "||", true);
		Iterator i = depends.iterator();
		while (i.hasNext()) {
			// Check tag list and item quantity
			String rawDependency = (String)i.next();
			List itemParts = StringUtils.split(rawDependency, "|", true);
			if (itemParts.size() < 2) {
				Log.w(logTag, "Invalid \"max-type-items-dependency\" property: " + rawDependency);
				continue;
			}

			// Split and check tag list
			List tagParts = StringUtils.split((String)itemParts.get(0), ",", true);

			// Convert to quantity
			int checkQuantity;
			try {
				checkQuantity = Integer.parseInt((String)itemParts.get(1));
			} catch (NumberFormatException e) {
				Log.w(logTag,
						"Quantity is not a number in \"max-type-items-dependency\" property: "
								+ rawDependency);
				// A quantity that is not a number ends all remaining checks, not only this
				// segment.
				return;
			}

			// Count matching items across the whole configuration
			Iterator ci = container.getItems().iterator();
			while (ci.hasNext()) {
				Item citem = (Item)ci.next();
				Item specItem = config.getSharedSpec().getItem(citem.getId());
				// If found in spec and the quantity is exceeded, report it for the selected item
				if (specItem != null && specItem.matchesTags(tagParts)
						&& countMatching(config.getConfigTopItem(), tagParts) > checkQuantity) {
					throw new ConfigException(
							config.getSpecRoot().getPropertyOrDefault("ERROR_CONFIG_MAX_TYPE_ITEMS",
									"Exceeded item count") + "\n" + specItem.getName() + " : "
									+ checkQuantity + " items");
				}
			}

		}
	}

	/**
	 * Only the exact value "1" turns preselect on.
	 */
	public boolean isPreselected() {
		String preselect = specContainer.getProperty("preselect");
		return (preselect != null && preselect.equals("1"));
	}

	/**
	 * Order matters: a tag override replaces the whole tag-matched list, and only then do the
	 * requirement and dependency filters narrow it.
	 */
	public List getAllowedItems() {
		// Resolve all items with required tags
		List specItems = config.getSharedSpec().getItemsMatchingTags(specContainer.getRequires());

		// Apply override from related container
		specItems = applyTagOverride(specItems);

		// Filter by requirements
		specItems = filterByRequirements(specItems);

		// Filter by dependencies
		specItems = filterByExistsDependency(specItems);
		specItems = filterByFilterDependency(specItems);

		return specItems;
	}

	public void applyItemAttributes() {
		Iterator i = container.getItems().iterator();
		while (i.hasNext()) {
			Item item = (Item)i.next();

			ConfigHelper.applyQuantities(config.getSpecRoot(), config.getSharedSpec(), item);
		}
	}

	/**
	 * With an active tag override, the maximum becomes the total quantity in the synchronized
	 * container instead of the spec maximum.
	 */
	public int getMaxCount() {
		// Check for synchronized containers
		TagOverride tagOverride = findTagOverride();
		if (tagOverride != null) {
			// Get size from synchronized container
			Container synchContainer = selectedItem.getContainer(tagOverride.container.getId());
			return synchContainer.sumItemQuantities();
		}

		return specContainer.getMaxItems();
	}

	/**
	 * Ids are collected first and removed afterwards, so the container is not changed while its
	 * item list is being iterated.
	 */
	public void removeUnallowedItems() {
		// Get items allowed in this container
		List specItems = getAllowedItems();

		// Check that all the items in this container are allowed
		List removeIds = new ArrayList();
		Iterator i = container.getItems().iterator();
		while (i.hasNext()) {
			Item configItem = (Item)i.next();

			boolean found = false;
			Iterator j = specItems.iterator();
			while (j.hasNext()) {
				Item specItem = (Item)j.next();
				if (configItem.getId().equals(specItem.getId())) {
					found = true;
					break;
				}
			}

			if (!found) {
				removeIds.add(configItem.getId());
			}
		}

		if (removeIds.size() > 0) {
			Iterator k = removeIds.iterator();
			while (k.hasNext()) {
				String removeId = (String)k.next();
				container.removeItem(removeId);
			}

			notifyListeners();
		}
	}

	public void removeNoopItems() {
		// If NOOP_ITEM_TAGS is not set, items whose required tags include "none" are treated as
		// no-ops.
		List noopTags = StringUtils.split(config.getSpecRoot().getPropertyOrDefault("NOOP_ITEM_TAGS",
				"none"), ",", true);
		List removeIds = new ArrayList();
		Iterator i = container.getItems().iterator();
		while (i.hasNext()) {
			Item configItem = (Item)i.next();
			Item specItem = config.getSharedSpec().getItem(configItem.getId());

			boolean found = false;
			Iterator j = noopTags.iterator();
			while (j.hasNext()) {
				String noopTag = (String)j.next();
				if (specItem != null && specItem.getRequires().contains(noopTag)) {
					found = true;
					break;
				}
			}

			if (found) {
				removeIds.add(configItem.getId());
			}
		}

		if (removeIds.size() > 0) {
			Iterator k = removeIds.iterator();
			while (k.hasNext()) {
				String removeId = (String)k.next();
				container.removeItem(removeId);
			}

			notifyListeners();
		}
	}

	//---------------------------------------------------------------------------
	// Private methods

	private TagOverride findTagOverride() {
		// Find a related container that is a source of this container
		Iterator i = specItem.getContainers().iterator();
		while (i.hasNext()) {
			Container synchContainer = (Container)i.next();

			// Scan a property telling what the effect of this container on
			// contents of the related container
			String overrideStr = synchContainer.getProperty("conditional-tag-override");
			List synchOverrides = StringUtils.split(overrideStr, "||", true);
			Iterator j = synchOverrides.iterator();
			while (j.hasNext()) {
				// NOTE:  tag|containerid|itemid,itemid,itemid
				String override = (String)j.next();

				// Every part must be here
				List overrideParts = StringUtils.split(override, "|", true);
				// Entries that do not have exactly three parts are skipped.
				if (overrideParts.size() != 3) {
					continue;
				}

				// Check firstTag name and this condition's target container
				String firstTag = (String)overrideParts.get(0);
				String targetId = (String)overrideParts.get(1);
				if (!specContainer.getId().equals(targetId)) {
					continue;
				}

				// Check whether this condition's tag is present
				Container sourceContainer = selectedItem.getContainer(synchContainer.getId());
				if (sourceContainer == null) {
					continue;
				}

				boolean found = false;
				Iterator k = sourceContainer.getItems().iterator();
				while (k.hasNext()) {
					// Get specItem with tag
					Item sourceItem = (Item)k.next();
					Item sourceSpecItem = config.getSharedSpec().getItem(
							sourceItem.getId());
					if (sourceSpecItem != null
							&& sourceSpecItem.getRequires().contains(firstTag)) {
						found = true;
						break;
					}
				}

				if (!found) {
					continue;
				}

				// Return tagsdata
				TagOverride tagOverride = new TagOverride();
				tagOverride.container = synchContainer;
				tagOverride.value = (String)overrideParts.get(2);
				// The first matching entry wins; any later entries are not examined.
				return tagOverride;
			}
		}

		return null;
	}

	/**
	 * With an override, the listed ids replace the tag-matched items entirely instead of being
	 * added to them.
	 */
	private List applyTagOverride(List items) {
		TagOverride tagOverride = findTagOverride();
		if (tagOverride != null) {
			// Convert to items
			List replacementValues = StringUtils.split(tagOverride.value, ",", true);
			List replacementItems = resolveSpecItems(replacementValues);
			return replacementItems;
		}

		// Return unmodified list
		return items;
	}

	private List resolveSpecItems(List mainIds) {
		// Create result
		List results = new ArrayList();

		// Check list of ids
		Iterator i = mainIds.iterator();
		while (i.hasNext()) {
			// Unknown ids are logged and dropped, so the result can be shorter than the list, or
			// empty.
			String mainId = ((String)i.next()).trim();
			Item item = (Item)config.getSharedSpec().getItem(mainId);
			if (item != null) {
				results.add(item);
			} else {
				Log.w(logTag, "Unknown spec item id " + mainId);
			}
		}

		return results;
	}

	private List filterByRequirements(List specItems) {
		List results = new ArrayList();

		Iterator i = specItems.iterator();
		while (i.hasNext()) {
			Item specItem = (Item)i.next();

			// Check requirements
			// NOTE:  can be comma delimited
			boolean found = true;
			String filterValue = specItem.getProperty("requires");
			if (filterValue != null) {
				// Test dependency on spec
				List filtersArray = StringUtils.split(filterValue, ",", true);
				// Items without a "requires" property always pass; with it, the comma-separated
				// list is checked against the configuration document.
				found = config.getConfigDocument().matchesRequirements(filtersArray);
			}

			// If we got the item
			if (found) {
				results.add(specItem);
			}
		}

		return results;
	}

	private List filterByFilterDependency(List specItems) {
		// Check whether this container depends on any other containers
		String otherId = specContainer.getProperty("filter-dependency");
		if (otherId != null && !otherId.equals("")) {
			// Find equivalent container in configuration
			Container otherSpecContainer = specItem.getContainer(otherId);
			Container otherConfigContainer = selectedItem.getContainer(otherId);

			// Check for missing container
			// If there is no other specContainer
			// If the other container is empty
			if (otherSpecContainer == null || otherConfigContainer == null || otherConfigContainer.getTotalItemQuantity() <= 0) {
				return specItems;
			}

			// Get the first of the other container's items
			Item otherConfigItem = (Item)otherConfigContainer.getItems().get(0);
			Item otherSpecItem = config.getSharedSpec().getItem(otherConfigItem.getId());

			// Keep items whose filter dependency lists every tag of the other item
			List results = new ArrayList();
			Iterator j = specItems.iterator();
			while (j.hasNext()) {
				Item specItem = (Item)j.next();

				// Check filter dependency
				// NOTE:  can be comma delimited
				boolean found = true;
				// An item passes when its list contains every tag the other item requires.
				// Example: the other item requires {x,y} and this item lists "x,y,z", so it
				// passes.
				String filterValue = specItem.getProperty("filter-dependency");
				if (filterValue != null && !filterValue.equals("")) {
					// Test dependency on spec
					List filtersArray = StringUtils.split(filterValue, ",", true);

					// Check matching
					Iterator dependIter = otherSpecItem.getRequires().iterator();
					while (dependIter.hasNext()) {
						String dependValue = (String)dependIter.next();
						boolean dependFound = false;

						// Match one dependency to the item's dependency list
						Iterator valueIter = filtersArray.iterator();
						while (valueIter.hasNext()) {
							String testValue = (String)valueIter.next();
							if (testValue.equals(dependValue)) {
								dependFound = true;
								break;
							}
						}

						// Fail on first difference
						if (!dependFound) {
							found = false;
							break;
						}
					}
				}

				// If we got the item
				if (found) {
					results.add(specItem);
				}
			}

			return results;
		} else {
			// Return unmodified list
			return specItems;
		}
	}

	private List filterByExistsDependency(List specItems) {
		// Check whether this container depends on any other containers
		String otherId = specContainer.getProperty("exists-dependency");
		// This filter only narrows the list when the other container's first item id appears in
		// "conditional-override"; the list is then cut down to that one item.
		if (otherId != null && !otherId.equals("")) {
			// Find equivalent container in configuration
			Container otherSpecContainer = specItem.getContainer(otherId);
			Container otherConfigContainer = selectedItem.getContainer(otherId);

			// Check for missing container
			if (otherSpecContainer == null || otherConfigContainer == null
					|| otherConfigContainer.getTotalItemQuantity() <= 0) {
				return specItems;
			}

			// Get the first of the other container's items
			Item otherConfigItem = (Item)otherConfigContainer.getItems().get(0);

			// Check for override
			String override = (String)specContainer.getProperty("conditional-override");
			if (override != null && !override.equals("")) {
				List overrideList = StringUtils.split(override, ",", true);
				if (overrideList.contains(otherConfigItem.getId())) {
					// Keep only the item selected in the other container
					List flatList = new ArrayList();
					Iterator i = specItems.iterator();
					while (i.hasNext()) {
						Item item = (Item)i.next();
						if (otherConfigItem.getId().equals(item.getId())) {
							flatList.add(item);
						}
					}
					return flatList;
				}
			}
		}

		return specItems;
	}

	//---------------------------------------------------------------------------
	// Notification

	private void notifyListeners() {
		Iterator j = listeners.iterator();
		while (j.hasNext()) {
			ContainerChangeListener listener = (ContainerChangeListener)j.next();
			try {
				listener.onContainerChanged(this);
			} catch (Exception e) {
				Log.e(logTag, "Error from onChangeListener", e);
			}
		}
	}

	//---------------------------------------------------------------------------
	// Helpers

	public boolean containsCompatibleItem(Container container, List tags) {
		// Check whether the container holds an item matching any of the tags
		Iterator i = container.getItems().iterator();
		while (i.hasNext()) {
			// Get spec item with tags
			Item item = (Item)i.next();
			// There is no null check, so items in the container must exist in the shared spec.
			Item specItem = config.getSharedSpec().getItem(item.getId());

			// If any of its fields have tags in the list
			if (specItem.matchesTags(tags)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Counts the number of items that meet the required tags.
	 * Recursive.
	 */
	private int countMatching(Item item, Collection requiredTags) {
		int count = 0;

		Item specItem = config.getSharedSpec().getItem(item.getId());
		// The tags are those of the spec item; the config item's copy carries none.
		if (specItem != null && specItem.matchesTags(requiredTags)) {
			count += item.getQuantity();
		}

		Iterator i = item.getContainers().iterator();
		while (i.hasNext()) {
			Container container = (Container)i.next();
			Iterator j = container.getItems().iterator();
			while (j.hasNext()) {
				Item child = (Item)j.next();
				count += countMatching(child, requiredTags);
			}
		}

		return count;
	}
}
