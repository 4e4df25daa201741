/*
 * Base for background row operations. Subclasses use client, tableName and item in
 * runInBackground. On success, deliverResult finds the host activity's DataTableActions and passes
 * it to handleResult; on error it shows the message as a long toast instead.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import org.json.JSONObject;

abstract class DataTableTask extends AdlTask
{
  protected DataTableClient client;
  protected String tableName;
  protected JSONObject item;
  
  public DataTableTask(DataTableClient client, String tableName, JSONObject item)
  {
    this.client = client;
    this.tableName = tableName;
    this.item = item;
  }
  
  @Override
  public void deliverResult(Activity activity)
  {
    // General error handling:
    if (this.getError() == null)
    {
      DataTableActions actionHandler = resolveActions(activity);
      handleResult(actionHandler);
    }
    else
    {
      Toast.makeText(activity, "Error: " + ErrorMessages.getMessage(this.getError()), Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Only list and view activities are supported; any other host throws IllegalStateException.
   */
  private DataTableActions resolveActions(Activity activity)
  {
    DataTableActions actions = null;
    if (activity instanceof DataTableListActivity)
    {
      actions = ((DataTableListActivity)activity).getItemActions();
    }
    else if (activity instanceof DataTableViewActivity)
    {
      actions = ((DataTableViewActivity)activity).getActions();
    }
    else
    {
      throw new IllegalStateException("Cannot determine actions for activity " + activity);
    }
    return actions;
  }
  
  /**
   * Called only when the task finished without an error.
   */
  public abstract void handleResult(DataTableActions actionHandler);
  
}
