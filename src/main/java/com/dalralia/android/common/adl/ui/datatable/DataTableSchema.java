/*
 * Holds one parsed data-table schema: its id, the version, name, api and auth attributes of the
 * root element, and the list of tables that SchemaParser appends to as it meets table elements.
 * findTable looks a table up by id.
 */
package com.dalralia.android.common.adl.ui.datatable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class DataTableSchema {

	private String schemaId;
	private String version;
	private String name;
	private String api;
	private List<String> auth;

	/**
	 * List of TableSchema that callers add to directly through getTables.
	 */
	private List tables;

	public DataTableSchema(String schemaId, Attributes attr) {
		this.schemaId = schemaId;
		this.version = attr.getValue("version");
		this.name = attr.getValue("name");
		this.api = attr.getValue("api");
		// auth is split on commas and trimmed, e.g. 'basic, token' gives [basic, token]; a missing
		// attribute gives an empty list.
		this.auth = parseList(attr.getValue("auth"));
		this.tables = new ArrayList();
	}

	public String getSchemaId() {
		return schemaId;
	}

	public String getApi() {
		return api;
	}

	public List<String> getAuth() {
		return auth;
	}

	public List getTables() {
		return tables;
	}

	/**
	 * Linear search returning the first table whose id equals tableId, or null; tableId must not
	 * be null.
	 */
	public TableSchema findTable(String tableId) {
		for (Iterator iter = tables.iterator(); iter.hasNext(); ) {
			TableSchema t = (TableSchema) iter.next();
			if (tableId.equals(t.getTableId()))
				return t;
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
