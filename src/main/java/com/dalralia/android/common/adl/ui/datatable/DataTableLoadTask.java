package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;
import android.os.Bundle;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

/**
 * Task that runs in a background thread to load retrieve the schema and data from the server so that
 * the UI thread is not blocked.
 */
class DataTableLoadTask extends AdlTask
{
  // Schema reference: <ref>#<table>
  private String reference;
  private DataTableSchema schema;
  private TableSchema table;
  private String screenName;
  private DataTableClient client;
  private Bundle savedState;
  
  public DataTableLoadTask(String reference, String screen, Bundle savedState)
  {
    this.reference = reference;
    this.screenName = screen;
    this.savedState = savedState;
  }
  
  @Override
  public void runInBackground() throws DataTableException, IOException
  {
    String ref;
    String tableName = null;

    // The reference has the form <ref>#<table>. The same rule as in DataTableActions applies: no
    // fragment means the first table.
    int i = reference.indexOf('#');
    // Extract fragment to initialize table name
    if (i > 0)
    {
      ref = reference.substring(0, i);
      tableName = reference.substring(i + 1);
    }
    else
    {
      ref = reference;
    }
    // Fetch schema
    schema = DataTableSchemaCache.getInstance().getSchema(ref);
    // Select first table, if none specified
    if (tableName == null) table = (TableSchema)schema.getTables().get(0);
    else table = schema.findTable(tableName);
    // Find screen to supply credentials for authorization
    Screen s = AdlApp.getInstance().getAppletStore().getScreen(screenName);
    // Initialize client
    client = new DataTableClient(schema, s);
    // Resolve references to other lookup tables to avoid doing it on the UI thread
    client.resolveReferences(table);
  }

  @Override
  public void deliverResult(Activity activity)
  {
    DataTableItemActivity itemActivity = (DataTableItemActivity)activity;
    if (getError() == null)
    {
      // The fields are set before showContent and loadData, which read them.
      itemActivity.formBuilder = schema;
      itemActivity.schema = table;
      itemActivity.actionHandler = client;
      
      itemActivity.showContent();
      
      itemActivity.loadData(savedState);
    }
    else
    {
      String errorText = ErrorMessages.getMessage(getError());
      itemActivity.showError(errorText);
    }
  }
}
