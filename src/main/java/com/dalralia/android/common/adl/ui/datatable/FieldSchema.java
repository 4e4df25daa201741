/*
 * Extends the shared form field with the table attribute and the action to apply when a row is
 * created, read or updated, each taken from the element's attributes.
 */
package com.dalralia.android.common.adl.ui.datatable;

import com.dalralia.android.common.adl.FormField;

import org.xml.sax.Attributes;

public class FieldSchema extends FormField {

	private String tableName;
	private FieldAction createAction;
	private FieldAction readAction;
	private FieldAction updateAction;

	public FieldSchema(Attributes attr) {
		super(attr);

		this.tableName = attr.getValue("table");
		// Missing attributes default to UPDATE on create and update and to READ_ONLY on read.
		this.createAction = parseAction(attr.getValue("oncreate"), FieldAction.UPDATE);
		this.readAction = parseAction(attr.getValue("onread"), FieldAction.READ_ONLY);
		this.updateAction = parseAction(attr.getValue("onupdate"), FieldAction.UPDATE);
	}

	public FieldAction getCreateAction() {
		return createAction;
	}

	public FieldAction getReadAction() {
		return readAction;
	}

	public FieldAction getUpdateAction() {
		return updateAction;
	}

	/**
	 * Matching is case-insensitive, e.g. 'ReadOnly' gives READ_ONLY. Null keeps the default, while
	 * any other text, including an empty string, throws IllegalArgumentException and so stops the
	 * field from being built.
	 */
	private FieldAction parseAction(String action, FieldAction defaultAction) {
		FieldAction r = defaultAction;
		if (action != null) {
			if (action.equalsIgnoreCase("update"))
				r = FieldAction.UPDATE;
			else if (action.equalsIgnoreCase("readonly"))
				r = FieldAction.READ_ONLY;
			else if (action.equalsIgnoreCase("hide"))
				r = FieldAction.HIDE;
			else if (action.equalsIgnoreCase("omit"))
				r = FieldAction.OMIT;
			else if (action.equalsIgnoreCase("info"))
				r = FieldAction.INFO;
			else
				throw new IllegalArgumentException("Unknown field action: " + action);
		}
		return r;
	}

}
