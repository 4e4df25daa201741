/*
 * Models an item node in a configuration tree: an id, a name, tags, a top flag, string properties
 * including an optional quantity, and an ordered list of containers that hold further items.
 * getPath, isSatisfiedBy and toXml recurse through Container to cover the subtree. matchesTags
 * tests the tags against include and exclude filters. An item is built from parsed XML attributes,
 * from an id, or as a deep copy of another item.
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

public class Item {
	private String id;
	private String name;
	/**
	 * Tags are read from and written to the tags attribute, while Container uses requires;
	 * insertion order is kept and duplicates are dropped.
	 */
	private Set requires;
	private boolean top;
	private Map properties;
	private List containers;
	/**
	 * Index of containers by id; only the first container added for an id is kept here, while the
	 * list keeps all of them.
	 */
	private Map containersByName;
	private Container parentContainer;

	public Item(Attributes attributes) {
		this(attributes.getValue("id"));
		setName(attributes.getValue("name"));
		String topAttribute = attributes.getValue("top");
		// Any top value other than "0" counts as true, including "false"; an absent attribute
		// means false.
		setTop((topAttribute != null && !topAttribute.equals("0")));
		String tags = attributes.getValue("tags");
		if (tags != null) {
			StringTokenizer tokenizer = new StringTokenizer(tags, ",");
			while (tokenizer.hasMoreTokens()) {
				addRequire(tokenizer.nextToken().trim());
			}
		}
	}

	public Item(String id) {
		this.id = id;
		this.requires = new LinkedHashSet();
		this.properties = new HashMap();
		this.containers = new ArrayList();
		this.containersByName = new HashMap();

		if (this.id == null) {
			throw new IllegalArgumentException("The item element must have an id attribute.");
		}
	}

	public Item(Item other) {
		this(other.getId());
		this.setName(other.getName());
		this.setTop(other.isTop());
		Iterator requiresIter = other.getRequires().iterator();
		while (requiresIter.hasNext()) {
			this.addRequire((String) requiresIter.next());
		}
		Iterator iter = other.properties.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			this.setProperty((String) entry.getKey(), (String) entry.getValue());
		}
		Iterator containersIter = other.getContainers().iterator();
		while (containersIter.hasNext()) {
			Container otherContainer = (Container) containersIter.next();
			// Each container is copied with the Container copy constructor, which copies its items
			// in turn, so the whole subtree is duplicated.
			this.addContainer(new Container(otherContainer));
		}
	}

	public void addContainer(Container container) {
		// The parent link is set even when a container with the same id is already indexed.
		container.setParentItem(this);
		this.containers.add(container);
		if (this.containersByName.get(container.getId()) == null) {
			this.containersByName.put(container.getId(), container);
		}
	}

	public void clearContainers() {
		Iterator containerIter = this.containers.iterator();
		while (containerIter.hasNext()) {
			Container container = (Container) containerIter.next();
			// Unlink each container so that its path stops at its own id once it leaves this item.
			container.setParentItem(null);
		}
		this.containers.clear();
		this.containersByName.clear();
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

	public void addRequire(String tag) {
		this.requires.add(tag);
	}

	public boolean isTop() {
		return this.top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public List getContainers() {
		return this.containers;
	}

	public Container getContainer(String name) {
		return (Container) this.containersByName.get(name);
	}

	public Container getParentContainer() {
		return this.parentContainer;
	}

	public void setParentContainer(Container container) {
		this.parentContainer = container;
	}

	public String getPath() {
		// A top-level item has no parent container, so its path is just its id; a nested item is
		// prefixed by its container's path.
		return (this.parentContainer != null ? this.parentContainer.getPath() + '|' + this.getId() : this.getId());
	}

	/**
	 * Depth-first search: the result is true when this id is in results or when any item below it,
	 * through any container, is in results; container ids are never matched. For results ["i7"]
	 * and a tree pc > cpu > i7, pc is satisfied.
	 */
	public boolean isSatisfiedBy(List results) {
		// if item is selected
		if (results.contains(this.id)) {
			return true;
		}

		// if any item nested in one of the containers is satisfied
		Iterator containerIter = this.getContainers().iterator();
		while (containerIter.hasNext()) {
			Container container = (Container) containerIter.next();
			Iterator itemIter = container.getItems().iterator();
			while (itemIter.hasNext()) {
				Item item = (Item) itemIter.next();
				if (item.isSatisfiedBy(results)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean matchesTags(Iterable tags) {
		Iterator tagIter = tags.iterator();
		while (tagIter.hasNext()) {
			// Every filter tag must hold: a plain tag must be among this item's tags, and a tag
			// starting with ! must be absent. With tags {a, b}, the filter [a, !c] matches and
			// [!b] does not; an empty filter always matches.
			String tag = ((String) tagIter.next()).trim();
			if (tag.startsWith("!")) {
				String negativeTag = tag.substring(1).trim();
				if (!this.requires.contains(negativeTag)) {
					continue;
				}
			} else {
				if (this.requires.contains(tag)) {
					continue;
				}
			}
			return false;
		}
		return true;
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

	public int getQuantity() {
		int quantity = 1;
		String quantityString = this.getProperty("quantity");
		if (quantityString != null) {
			try {
				// Quantity defaults to 1 when the property is missing or is not an int.
				// setQuantity stores it back as a string property, which is how Container.addItem
				// merges counts.
				quantity = Integer.parseInt(quantityString);
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.setProperty("quantity", Integer.toString(quantity));
	}

	public String toString() {
		return this.toXml("");
	}

	public String toXml(String indentation) {
		StringBuffer sb = new StringBuffer();
		String nextIndentation = indentation + "\t";

		sb.append(indentation);
		sb.append("<item");

		sb.append(" id=\"");
		sb.append(StringUtils.escapeXml(this.getId()));
		sb.append("\"");

		if (this.getName() != null) {
			sb.append(" name=\"");
			sb.append(StringUtils.escapeXml(this.getName()));
			sb.append("\"");
		}

		if (this.getRequires().size() > 0) {
			sb.append(" tags=\"");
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

		// top is written only when set, as 1, which the constructor reads back as true.
		if (this.isTop()) {
			sb.append(" top=\"1\"");
		}

		sb.append(">\n");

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

		Iterator iter4 = this.getContainers().iterator();
		while (iter4.hasNext()) {
			Container container = (Container) iter4.next();
			sb.append(container.toXml(nextIndentation));
		}

		sb.append(indentation);
		sb.append("</item>\n");

		return sb.toString();
	}
}
