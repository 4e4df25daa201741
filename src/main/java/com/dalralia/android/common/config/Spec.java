/*
 * Holds the root of a configuration tree: a version, a name, string properties and an ordered list
 * of top-level items indexed by id. Queries run over those items, filtering by tags, by the top
 * flag, or by whether a list of selected ids satisfies any item's subtree. resolve walks a '|'
 * path down through items and containers, and toXml writes the tree as nested elements.
 */
package com.dalralia.android.common.config;

import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class Spec {
	private String version;
	private String name;
	private List items;
	private Map itemsById;
	private Map properties;

	public Spec(Attributes attributes) {
		this(attributes.getValue("version"), attributes.getValue("name"));
	}

	public Spec(String version, String name) {
		this.version = version;
		this.name = name;
		this.items = new ArrayList();
		this.itemsById = new HashMap();
		this.properties = new HashMap();

		// Both version and name must be present; the Attributes constructor relies on this to
		// reject a spec element that lacks either one.
		if (this.version == null) {
			throw new IllegalArgumentException("The spec element must have a version attribute.");
		}
		if (this.name == null) {
			throw new IllegalArgumentException("The spec element must have a name attribute.");
		}
	}

	public void addItem(Item item) {
		this.items.add(item);
		// Top-level items keep no parent link, so their getPath starts at their own id, which is
		// the first segment resolve looks up.
		item.setParentContainer(null);
		// The index keeps the first item added for an id; later items with that id are listed but
		// can be reached only through getItems.
		if (this.itemsById.get(item.getId()) == null) {
			this.itemsById.put(item.getId(), item);
		}
	}

	public void removeItem(String itemId) {
		Item item = this.getItem(itemId);
		if (item != null) {
			// The list removal matches the indexed item itself, not merely the first entry that
			// shares its id.
			this.items.remove(item);
			this.itemsById.remove(itemId);
		}
	}

	public void clearItems() {
		this.items = new ArrayList();
		this.itemsById = new HashMap();
	}

	public String getVersion() {
		return this.version;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getItems() {
		return this.items;
	}

	public Item getItem(String itemId) {
		return (Item) this.itemsById.get(itemId);
	}

	public String getProperty(String key) {
		return (String) this.properties.get(key);
	}

	public String getPropertyOrDefault(String key, String defaultValue) {
		String value = (String) this.properties.get(key);
		return (value != null ? value : defaultValue);
	}

	public void setProperty(String key, String value) {
		this.properties.put(key, value);
	}

	public List getItemsMatchingTags(Iterable tags) {
		List matchingItems = new ArrayList();
		Iterator iter = this.items.iterator();
		while (iter.hasNext()) {
			Item item = (Item) iter.next();
			if (item.matchesTags(tags)) {
				matchingItems.add(item);
			}
		}
		return matchingItems;
	}

	/**
	 * Returns true as soon as any top-level item is satisfied by the selected ids; an empty spec
	 * gives false.
	 */
	public boolean matchesRequirements(List resultIds) {
		Iterator iter = this.getItems().iterator();
		while (iter.hasNext()) {
			Item item = (Item) iter.next();
			if (item.isSatisfiedBy(resultIds)) {
				return true;
			}
		}
		return false;
	}

	public List getTopItems() {
		List topItems = new ArrayList();
		Iterator iter = this.getItems().iterator();
		while (iter.hasNext()) {
			Item item = (Item) iter.next();
			if (item.isTop()) {
				topItems.add(item);
			}
		}
		return topItems;
	}

	public String toString() {
		return this.toXml("");
	}

	public String toXml(String indentation) {
		StringBuffer sb = new StringBuffer();
		String nextIndentation = indentation + "\t";

		sb.append(indentation);
		sb.append("<spec");

		sb.append(" version=\"");
		sb.append(StringUtils.escapeXml(this.getVersion()));
		sb.append("\"");

		sb.append(" name=\"");
		sb.append(StringUtils.escapeXml(this.getName()));
		sb.append("\">\n");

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
		sb.append("</spec>\n");

		return sb.toString();
	}

	/**
	 * Each '|' segment is looked up in turn: a spec or container treats it as an item id, and an
	 * item treats it as a container id. For "pc|cpu|i7" that is item pc, its container cpu, then
	 * item i7 in that container. A missing segment yields null and ends the walk, and a path with
	 * no segments returns the spec itself.
	 */
	public Object resolve(String path) {
		Object curItem = this;
		
		// StringTokenizer skips empty segments, so "pc||cpu" resolves like "pc|cpu".
		StringTokenizer tokenizer = new StringTokenizer(path, "|");
		while (curItem != null && tokenizer.hasMoreTokens()) {
			String path1 = tokenizer.nextToken();
			
			if (curItem instanceof Spec) {
				curItem = ((Spec) curItem).getItem(path1);
			} else if (curItem instanceof Item) {
				curItem = ((Item) curItem).getContainer(path1);
			} else if (curItem instanceof Container) {
				curItem = ((Container) curItem).getItem(path1);
			}
		}
		return curItem;
	}
}
