package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The user interface for picking items of a container from a list, optionally
 * filtered by required tags. The picked items are added to the container.
 */
public class EditTextContainerActivity extends BaseItemListPickerActivity {
	private ContainerSelection helper;
	private String containerPath;
	/**
	 * Null when no "requiredTags" extra was given, which means the choices are not filtered.
	 */
	private List requiredTags;
	private ConfigOption[] items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		containerPath = intent.getStringExtra("containerPath");
		// Setup the required tags for filtering
		String requiredTagsString = intent.getStringExtra("requiredTags");
		if (requiredTagsString != null) {
			// Must run before super.onCreate, since the base class may load the config and ask for
			// the options, which read requiredTags.
			requiredTags = StringUtils.split(requiredTagsString, ',', true);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setConfig(BuildConfig config) {
		this.helper = new ContainerSelection(config, containerPath);
		String multiselect = helper.getSpecContainer().getProperty("multiselect");
		this.setMultiSelect(multiselect != null && multiselect.equals("1"));
		// The selection limits are set before super.setConfig so the base class sees them when it
		// builds the list.
		this.setMaxQuantity(helper.getMaxCount());
		super.setConfig(config);
	}

	@Override
	protected ConfigOption[] getOptionItems() {
		// Built once and then cached; stays null until setConfig has created the helper.
		if (items == null && helper != null) {
			items = createItemDialog();
		}
		return items;
	}

	@Override
	protected void onItemAdded() {
		/*
		 * Find a list of selected items
		 */
		List newItems = getItems();
		// Apply
		if (trySave(newItems)) {
			helper.addItems(newItems);
			helper.applyItemAttributes();
			Intent data = new Intent();
			data.putExtra("configXml", config.toXmlString());
			setResult(RESULT_OK, data);
			finish();
		}
		// No else here, error will be shown using Toast
	}

	@Override
	protected void refreshSummary() {
		/* Do Nothing */
	}

	@Override
	protected List getItems() {
		List result = new ArrayList();
		List configItems = super.getItems();
		for (Iterator iter = configItems.iterator(); iter.hasNext();) {
			Item configItem = (Item) iter.next();
			// Items the container does not list are returned unchanged.
			Item specItem = helper.getContainer().getItem(configItem.getId());
			if (specItem != null) {
				/*
				 * Copy the item so that setting the quantity leaves
				 * the container's item unchanged
				 */
				Item newItem = new Item(specItem);
				newItem.setQuantity(configItem.getQuantity());
				configItem = newItem;
				
			}
			result.add(configItem);
		}
		return result;
	}
	
	/*
	 * Helper Methods.
	 */

	private ConfigOption[] createItemDialog() {
		PrepromptInfo powerHelper = new PrepromptInfo(
				helper.getAllowedItems());
		List choices = powerHelper.getOtherItems();
		// Apply filter
		if (this.requiredTags != null) {
			List newList = new ArrayList();
			for (Iterator iter = choices.iterator(); iter.hasNext();) {
				Item item = (Item) iter.next();
				// Keep only items matching the required tags
				if (item.matchesTags(requiredTags)) {
					newList.add(item);
				}
			}
			choices = newList;
		}
		/*
		 * Build spec items
		 */
		ConfigOption[] options = new ConfigOption[choices.size()];
		for (int i = 0; i < options.length; i++) {
			Item configItem = (Item) choices.get(i);
			// The spec item may be null when the container does not list this choice.
			Item specItem = helper.getContainer().getItem(configItem.getId());
			options[i] = new ConfigOption(configItem, specItem);
		}
		// Options are sorted in place, so the order of the array no longer matches the choices
		// list.
		ConfigOption.sortOptions(options);
		return options;
	}

	private boolean trySave(List newItems) {
		try {
			helper.checkValueDependencyList(newItems);
		} catch (ConfigException e) {
			Toast.makeText(this, ErrorMessages.getMessage(e),
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
}
