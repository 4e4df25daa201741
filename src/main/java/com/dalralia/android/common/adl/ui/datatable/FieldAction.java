/*
 * Kinds of handling a field can be given when a row is created, read or updated.
 */
package com.dalralia.android.common.adl.ui.datatable;

public enum FieldAction {
	UPDATE,
	READ_ONLY,
	HIDE,
	OMIT,
	INFO
}
