/*
 * Describes one table of a schema from its element attributes: id, name, the columns holding a
 * row's id and display name, the list-info field specs and the allowed actions, plus the
 * FieldSchema list that SchemaParser fills. allowsAction and findField answer lookups over these
 * lists.
 */
package com.dalralia.android.common.adl.ui.datatable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class TableSchema {

	private String tableId;
	private String tableName;
	private String rowIdColumn;
	private String rowNameColumn;
	/**
	 * Entries are trimmed and kept in attribute order, with no check that they name real fields.
	 */
	private List listInfoFields;
	private List actions;

	private List<FieldSchema> fields;

	public TableSchema(Attributes attr) {
		this.tableId = attr.getValue("id");
		this.tableName = attr.getValue("name");
		this.rowIdColumn = attr.getValue("rowid");
		this.rowNameColumn = attr.getValue("rowname");
		this.listInfoFields = parseList(attr.getValue("listinfo"));

		// A missing actions attribute means every action is allowed; an empty one gives an empty
		// list and so allows none.
		if (attr.getValue("actions") == null) {
			actions = new ArrayList();
			actions.add("all");
		} else {
			actions = parseList(attr.getValue("actions"));
		}

		this.fields = new ArrayList();
	}

	public String getTableId() {
		return tableId;
	}

	public String getRowIdColumn() {
		return rowIdColumn;
	}

	public String getRowNameColumn() {
		return rowNameColumn;
	}

	public List getListInfoFields() {
		return listInfoFields;
	}

	/**
	 * Case-insensitive; an 'all' entry anywhere allows any action, e.g. actions 'view, all' allows
	 * 'delete'.
	 */
	public boolean allowsAction(String action) {
		for (Iterator i = actions.iterator(); i.hasNext(); ) {
			String s = (String) i.next();
			if (s.equalsIgnoreCase(action) || s.equalsIgnoreCase("all"))
				return true;
		}

		return false;
	}

	public List<FieldSchema> getFields() {
		return fields;
	}

	/**
	 * Returns the first field whose name equals name exactly, case-sensitive, or null; name must
	 * not be null.
	 */
	public FieldSchema findField(String name) {
		for (Iterator iter = fields.iterator(); iter.hasNext(); ) {
			FieldSchema f = (FieldSchema) iter.next();
			if (name.equals(f.getName()))
				return f;
		}

		return null;
	}

	private List parseList(String s) {
		List l = new ArrayList();
		if (s != null) {
			for (StringTokenizer st = new StringTokenizer(s, ","); st.hasMoreTokens(); )
				l.add(st.nextToken().trim());
		}

		return l;
	}

}
