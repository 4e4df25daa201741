/*
 * Drives row actions for a host activity. It opens the create, view and update screens with the
 * schema URL, screen name, action and row JSON as Intent extras, and it runs a delete flow. In
 * that flow, confirmDelete stores pendingItem and shows dialog 1001. The host's dialog callbacks
 * then build and relabel the dialog through createDialog and prepareDialog. Yes runs a DeleteTask
 * through the host's showNotice, and the task's result reaches onDeleted.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.adl.ui.activity.AdlTabActivity;
import com.dalralia.android.common.adl.ui.activity.AdlTask;

import org.json.JSONObject;

public class DataTableActions
{
  /**
   * Row awaiting delete confirmation; set by confirmDelete and read when the dialog is prepared
   * and when Yes is pressed, so it must be set before the dialog is shown.
   */
  JSONObject pendingItem;

  private Activity activity;
  private DataTableClient client;
  private String schemaUrl;
  private String adlScreen;
  private String tableName;

  /**
   * Request code for create; view and update use the next two values, and the same number also
   * serves as the delete dialog id and as the result code sent back after a delete.
   */
  public static final int REQUEST_CODE = 1001;

  public DataTableActions(Activity activity, DataTableClient client, String schemaUrl, String adlScreen)
  {
    this.activity = activity;
    this.client = client;
    this.schemaUrl = schemaUrl;
    this.adlScreen = adlScreen;
    
    // With no '#', indexOf gives -1, and a '#' at index 0 also falls to the default; e.g.
    // "api/schema#orders" yields tableName "orders".
    int i = this.schemaUrl.indexOf('#');
    // Extract fragment to initialize table name
    if (i > 0)
    {
      tableName = this.schemaUrl.substring(i + 1);
    }
    else
    {
      // No fragment, default to first table
      tableName = ((TableSchema)this.client.getSchema().getTables().get(0)).getTableId();
    }
  }
  
  public void startCreate()
  {
    // Unlike view and update, no itemData extra is sent, since there is no row yet.
    Intent intent = new Intent(activity, DataTableUpdateActivity.class);
    intent.putExtra("schemaUrl", schemaUrl);
    intent.putExtra("adlScreen", adlScreen);
    intent.putExtra("action", "create");
    activity.startActivityForResult(intent, REQUEST_CODE);
  }

  public void startView(JSONObject item)
  {
    Intent intent = new Intent(activity, DataTableViewActivity.class);
    intent.putExtra("schemaUrl", schemaUrl);
    intent.putExtra("adlScreen", adlScreen);
    // The row is passed as its JSON string, because an Intent extra cannot carry a JSONObject
    // itself.
    intent.putExtra("itemData", item.toString());
    intent.putExtra("action", "read");
    // REQUEST_CODE + 1 (1002) keeps view results apart from create (1001) and update (1003).
    activity.startActivityForResult(intent, REQUEST_CODE + 1);
  }

  public void startUpdate(JSONObject item)
  {
    Intent intent = new Intent(activity, DataTableUpdateActivity.class);
    intent.putExtra("schemaUrl", schemaUrl);
    intent.putExtra("adlScreen", adlScreen);
    intent.putExtra("itemData", item.toString());
    intent.putExtra("action", "update");
    activity.startActivityForResult(intent, REQUEST_CODE + 2);
  }

  public void confirmDelete(JSONObject item)
  {
    pendingItem = item;
    // Displays confirmation dialog
    activity.showDialog(1001);
  }
  
  public void saveState(Bundle state)
  {
  }
  
  public void restoreState(Bundle state)
  {
  }
  
  public void release()
  {
  }
  
  public void onLoaded()
  {
  }

  /**
   * Returns null for any other id so the host can fall back to its own dialogs.
   */
  public Dialog createDialog(int id)
  {
    Dialog dialog = null;
    switch (id)
    {
      case REQUEST_CODE: dialog = createDeleteDialog(); break;
    }
    return dialog;
  }
  
  /**
   * Runs on every showing while the dialog is built only once per id, so the message always names
   * the current pendingItem.
   */
  protected void prepareDialog(int id, Dialog dialog)
  {
    switch (id)
    {
      case REQUEST_CODE: updateDeleteMessage(dialog); break;
    }
  }
  
  private Dialog createDeleteDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Placeholder text; updateDeleteMessage replaces it before each showing.
    builder.setMessage("Delete row?");
    builder.setPositiveButton("Yes", new DeleteConfirmListener(this))
      .setNegativeButton("No", new DeleteCancelListener(this));
    return builder.create();
  }

  /**
   * Called by the Yes listener; on success DeleteTask.handleResult calls onDeleted.
   */
  final void deleteItem(JSONObject item)
  {
    // Delete by running a task in the background
    runTask(new DeleteTask(client, tableName, item), "Deleting");
  }
  
  private void updateDeleteMessage(Dialog dialog)
  {
    // Labels the row by its name column, e.g. {"id":"7","name":"Bob"} with row-name column "name"
    // gives "Delete Bob?"; a missing column gives an empty string from optString.
    TableSchema table = client.getSchema().findTable(tableName);
    String message = pendingItem.optString(table.getRowNameColumn());
    AlertDialog alertDialog = (AlertDialog)dialog;
    alertDialog.setMessage("Delete " + message + "?");
  }
  
  final void onDeleted()
  {
    Toast.makeText(activity.getBaseContext(), "Item has been deleted.", Toast.LENGTH_SHORT).show();

    // If invoked from the view activity, close it; from the list, show the table again
    if (activity instanceof DataTableViewActivity)
    {
      // This result code tells the caller the row is gone; DataTableViewActivity.onActivityResult
      // passes the same code on and finishes in turn.
      activity.setResult(REQUEST_CODE);
      activity.finish();
    }
    else if (activity instanceof DataTableListActivity)
    {
      ((DataTableListActivity)activity).loadList();
    }
  }
  
  /**
   * Each supported host type is cast separately to reach its showNotice; any other host makes the
   * delete fail with IllegalStateException.
   */
  private void runTask(AdlTask task, String message)
  {
    if (activity instanceof AdlActivity)
    {
      ((AdlActivity)activity).showNotice(task, message);
    }
    else if (activity instanceof AdlListActivity)
    {
      ((AdlListActivity)activity).showNotice(task, message);
    }
    else if (activity instanceof AdlTabActivity)
    {
      ((AdlTabActivity)activity).showNotice(task, message);
    }
    else
    {
      throw new IllegalStateException("Cannot start task from activity " + activity);
    }
  }

}
