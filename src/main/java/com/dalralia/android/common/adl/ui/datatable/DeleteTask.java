/*
 * Deletes one row on a background thread through the client, which also drops that table's cached
 * rows, then reports through the actions' onDeleted.
 */
package com.dalralia.android.common.adl.ui.datatable;

import org.json.JSONObject;

class DeleteTask extends DataTableTask
{
  public DeleteTask(DataTableClient client, String tableName, JSONObject item)
  {
    super(client, tableName, item);
  }
  
  @Override
  public void runInBackground() throws DataTableException
  {
    client.deleteRow(tableName, item);
  }
  
  @Override
  public void handleResult(DataTableActions actionHandler)
  {
    actionHandler.onDeleted();
  }
}
