/*
 * Builds detached copies of a configuration tree for use in a new spec. wrapInSpec copies an item
 * through copyItem, marks the copy top and makes it the only item of a fresh spec with the source
 * version. copyItem keeps the id, name, the sku property and each container, and copyContainer
 * keeps the id, name and deep copies of the contained items.
 */
package com.dalralia.android.common.config;

import java.util.Iterator;

public abstract class ConfigCopier {
	public static Spec wrapInSpec(Spec inputSpec, Item inputItem) {
		Spec outputSpec = new Spec(inputSpec.getVersion(), "New Config");
		Item outputItem = copyItem(inputItem);
		outputItem.setTop(true);
		outputSpec.addItem(outputItem);

		return outputSpec;
	}

	public static Item copyItem(Item inputItem) {
		Item outputItem = new Item(inputItem.getId());
		outputItem.setName(inputItem.getName());
		String sku = inputItem.getProperty("sku");
		if(sku != null) {
			outputItem.setProperty("sku",sku);
		}

		Iterator iter = inputItem.getContainers().iterator();
		while (iter.hasNext()) {
			Container inputContainer = (Container) iter.next();
			Container outputContainer = copyContainer(inputContainer);
			outputItem.addContainer(outputContainer);
		}

		return outputItem;
	}

	public static Container copyContainer(Container inputContainer) {
		Container outputContainer = new Container(inputContainer.getId());
		outputContainer.setName(inputContainer.getName());

		Iterator iter = inputContainer.getItems().iterator();
		while (iter.hasNext()) {
			Item inputItem = (Item) iter.next();
			// new Item(inputItem) copies the whole subtree, so the result shares no items with the
			// input.
			outputContainer.addItem(new Item(inputItem));
		}

		return outputContainer;
	}
}
