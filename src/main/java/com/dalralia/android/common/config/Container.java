/*
 * Models a container node in a configuration tree: ordered child items indexed by id, plus tags,
 * string properties, a minimum and maximum item count, and a link back to the item that owns it.
 * Items and containers alternate down the tree, and getPath and toXml recurse through Item to walk
 * it. A container is built from parsed XML attributes, from an id with default bounds, or as a
 * deep copy of another container.
 */
package com.dalralia.android.common.config;

import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class Container {
	private String id;
	private String name;
	/**
	 * Tags from the requires attribute; the linked set keeps first-insertion order and drops
	 * duplicates, so toXml writes them back in parse order.
	 */
	private Set requires;
	private Map properties;
	private List items;
	/**
	 * Index of items by id, kept in step with the list by addItem, removeItem and clearItems;
	 * addItem uses it to merge duplicates.
	 */
	private Map itemsById;
	private int minItems;
	private int maxItems;
	private Item parentItem;

	public Container(Attributes attributes) {
		this(attributes.getValue("id"));
		setName(attributes.getValue("name"));
		String requires = attributes.getValue("requires");
		if (requires != null) {
			// A value such as "a, b" is split on commas and each token is trimmed, giving the tags
			// "a" and "b".
			StringTokenizer tokenizer = new StringTokenizer(requires, ",");
			while (tokenizer.hasMoreTokens()) {
				addRequire(tokenizer.nextToken().trim());
			}
		}
		String minAttribute = attributes.getValue("minItems");
		if (minAttribute != null) {
			try {
				// A value that does not parse as an int is ignored, and the default of 1 stays.
				setMinItems(Integer.parseInt(minAttribute));
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		String maxAttribute = attributes.getValue("maxItems");
		if (maxAttribute != null) {
			// The word unbounded, in any case, maps to Integer.MAX_VALUE, which toXml writes back
			// as unbounded.
			if (maxAttribute.equalsIgnoreCase("unbounded")) {
				setMaxItems(Integer.MAX_VALUE);
			} else {
				try {
					setMaxItems(Integer.parseInt(maxAttribute));
				} catch (NumberFormatException e) {
					// ignore
				}
			}
		}
	}

	public Container(String id) {
		this.id = id;
		this.requires = new LinkedHashSet();
		this.properties = new HashMap();
		this.items = new ArrayList();
		this.itemsById = new HashMap();
		// Both bounds default to 1, and toXml omits an attribute whose value is 1, so defaults
		// round-trip unchanged.
		this.minItems = 1;
		this.maxItems = 1;

		if (this.id == null) {
			throw new IllegalArgumentException("The item element must have an id attribute.");
		}
	}

	public Container(Container other) {
		// Deep copy: tags and properties are re-added, and each item is copied with the Item copy
		// constructor, so the new tree has its own parent links.
		this(other.getId());
		this.setName(other.getName());
		this.setMinItems(other.getMinItems());
		this.setMaxItems(other.getMaxItems());
		Iterator requiresIter = other.getRequires().iterator();
		while (requiresIter.hasNext()) {
			this.addRequire((String) requiresIter.next());
		}
		Iterator iter = other.properties.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			this.setProperty((String) entry.getKey(), (String) entry.getValue());
		}
		Iterator itemsIter = other.getItems().iterator();
		while (itemsIter.hasNext()) {
			Item otherItem = (Item) itemsIter.next();
			this.addItem(new Item(otherItem));
		}
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set getRequires() {
		return this.requires;
	}

	public void addRequire(String requires) {
		this.requires.add(requires);
	}

	public int getMinItems() {
		return this.minItems;
	}

	public void setMinItems(int min) {
		this.minItems = min;
	}

	public int getMaxItems() {
		return this.maxItems;
	}

	public void setMaxItems(int max) {
		this.maxItems = max;
	}

	public Item addItem(Item item) {
		// An item whose id is already present is not stored; its quantity is added to the stored
		// item, which is returned instead. With a stored quantity of 2 and an incoming one of 3,
		// the stored item ends at 5, and the incoming item gets no parent.
		Item existingItem = (Item) this.itemsById.get(item.getId());
		if (existingItem == null) {
			item.setParentContainer(this);
			this.items.add(item);
			this.itemsById.put(item.getId(), item);
		} else {
			existingItem.setQuantity(existingItem.getQuantity() + item.getQuantity());
			item = existingItem;
		}
		return item;
	}

	public void removeItem(String itemId) {
		Item item = (Item) this.itemsById.get(itemId);
		if (item != null) {
			// Detach first so the item's getPath no longer runs through this container.
			item.setParentContainer(null);
			this.items.remove(item);
			this.itemsById.remove(itemId);
		}
	}

	public void clearItems() {
		Iterator itemsIter = this.items.iterator();
		while (itemsIter.hasNext()) {
			Item item = (Item) itemsIter.next();
			item.setParentContainer(null);
		}
		this.items.clear();
		this.itemsById.clear();
	}

	public void resetItems(Item item) {
		// Because clearItems runs first, the given item is always stored rather than merged.
		clearItems();
		addItem(item);
	}

	public void setItems(List itemsList) {
		clearItems();

		// Items in the list that share an id have their quantities merged through addItem.
		Iterator iter = itemsList.iterator();
		while (iter.hasNext()) {
			Item item = (Item) iter.next();
			this.addItem(item);
		}
	}

	public int sumItemQuantities() {
		int sum = 0;
		Iterator iter = this.items.iterator();
		while (iter.hasNext()) {
			Item item = (Item) iter.next();
			sum += item.getQuantity();
		}
		return sum;
	}

	public List getItems() {
		return this.items;
	}

	public Item getItem(String itemId) {
		return (Item) this.itemsById.get(itemId);
	}

	public Item getFirstItem() {
		return (this.items.size() > 0 ? (Item) this.items.get(0) : null);
	}

	public int getTotalItemQuantity() {
		int totalQuantity = 0;

		Iterator iter = this.getItems().iterator();
		while (iter.hasNext()) {
			Item item = (Item) iter.next();
			totalQuantity += item.getQuantity();
		}
		return totalQuantity;
	}

	public String getProperty(String key) {
		return (String) this.properties.get(key);
	}

	public void setProperty(String key, String value) {
		this.properties.put(key, value);
	}

	public Item getParentItem() {
		return this.parentItem;
	}

	public void setParentItem(Item item) {
		this.parentItem = item;
	}

	public String getPath() {
		// The path joins ids with '|' up through the owning items; container cpu under top item pc
		// gives "pc|cpu". Spec.resolve walks the same form.
		return (this.parentItem != null ? this.parentItem.getPath() + '|' + this.getId() : this.getId());
	}

	public String toString() {
		return this.toXml("");
	}

	public String toXml(String indentation) {
		StringBuffer sb = new StringBuffer();
		String nextIndentation = indentation + "\t";

		sb.append(indentation);
		sb.append("<container");

		sb.append(" id=\"");
		sb.append(StringUtils.escapeXml(this.getId()));
		sb.append("\"");

		if (this.getName() != null) {
			sb.append(" name=\"");
			sb.append(StringUtils.escapeXml(this.getName()));
			sb.append("\"");
		}

		// Tags are written comma-joined in set order, matching how the constructor splits them.
		if (this.getRequires().size() > 0) {
			sb.append(" requires=\"");
			boolean firstFlag = true;
			Iterator iter2 = this.getRequires().iterator();
			while (iter2.hasNext()) {
				String tag = (String) iter2.next();
				if (!firstFlag) {
					sb.append(",");
				}
				sb.append(StringUtils.escapeXml(tag));
				firstFlag = false;
			}
			sb.append("\"");
		}
		if (this.getMinItems() != 1) {
			sb.append(" minItems=\"");
			sb.append(Integer.toString(this.minItems));
			sb.append("\"");
		}
		if (this.getMaxItems() != 1) {
			sb.append(" maxItems=\"");
			if (this.getMaxItems() == Integer.MAX_VALUE) {
				sb.append("unbounded");
			} else {
				sb.append(Integer.toString(this.maxItems));
			}
			sb.append("\"");
		}

		sb.append(">\n");

		// Properties come out in HashMap order, which need not match insertion order.
		Iterator iter3 = this.properties.entrySet().iterator();
		while (iter3.hasNext()) {
			Map.Entry entry = (Map.Entry) iter3.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();

			sb.append(nextIndentation);
			sb.append("<prop key=\"");
			sb.append(StringUtils.escapeXml(key));
			sb.append("\">");
			sb.append(StringUtils.escapeXml(value));
			sb.append("</prop>\n");
		}

		Iterator iter4 = this.getItems().iterator();
		while (iter4.hasNext()) {
			Item item = (Item) iter4.next();
			sb.append(item.toXml(nextIndentation));
		}

		sb.append(indentation);
		sb.append("</container>\n");

		return sb.toString();
	}
}
