/*
 * Background task in two phases. runInBackground resolves the target into a table of a cached
 * schema, builds a DataTableClient for the screen named by databaseName, resolves the table's
 * references and fetches its rows. deliverResult then passes table, client and rows to the list
 * activity, or shows the message for the error. The fields carry results between the two phases,
 * and deliverResult reads them only when getError() is null.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the schema, the target table and its rows off the UI thread, then hands them to the list
 * screen.
 */
class DataTableListLoadTask extends AdlTask {

	private String target;
	private String databaseName;
	private DataTableClient loader;
	private TableSchema table;
	private JSONArray rows;

	public DataTableListLoadTask(String target, String databaseName) {
		this.target = target;
		this.databaseName = databaseName;
	}

	public void runInBackground() throws DataTableException, IOException, JSONException {
		// Target is "schema" or "schema#table"; without a table part the first table of the schema
		// is used.
		String schemaId = target, tableId = null;
		int colon = target.indexOf('#');
		// A leading '#' (index 0) is not split, so the whole target is read as the schema id.
		if (colon > 0) {
			schemaId = target.substring(0, colon);
			// For example, "sales#orders" gives schema "sales" and table "orders". A trailing '#'
			// gives an empty table id, which is passed to findTable as it is.
			tableId = target.substring(colon + 1);
		}

		DataTableSchema schema = DataTableSchemaCache.getInstance().getSchema(schemaId);

		if (tableId == null)
			table = (TableSchema) schema.getTables().get(0);
		else
			table = schema.findTable(tableId);

		Screen s= AdlApp.getInstance().getAppletStore().getScreen(databaseName);
		loader = new DataTableClient(schema, s);
		loader.resolveReferences(table);

		JSONObject json = loader.listRows(table.getTableId());
		rows = json.getJSONArray("rows");
	}

	public void deliverResult(Activity activity) {
		DataTableListActivity t = (DataTableListActivity) activity;
		if (getError() == null) {
			t.setSchema(table, loader, rows);
		} else {
			t.showListError(ErrorMessages.getMessage(getError()));
		}
	}

}
