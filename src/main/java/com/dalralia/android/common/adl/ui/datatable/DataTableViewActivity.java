/*
 * Shows one table row read-only. After the base load sets schema and client, loadData does four
 * things: it builds a DataTableActions, shows the update and delete buttons per the table's
 * permissions, builds a form of hidden and read-only fields, and fills it from itemData. Dialog
 * and state callbacks are passed on to the actions object. A child result of REQUEST_CODE closes
 * this screen with the same code, so that result travels back up to the list.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.field.FormController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataTableViewActivity extends DataTableItemActivity
{
  private FormController fieldsForm;
  private DataTableActions actions;
  private Button updateButton;
  private Button deleteButton;
  private Bundle savedState;
  
  @Override
  public int getLayoutId()
  {
    return LayoutIds.datatable_view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Kept so loadData can restore the actions' state once loading is done.
    this.savedState = savedInstanceState;

    updateButton = (Button)findViewById(ViewIds.updateButton);  
    updateButton.setOnClickListener(new ViewEditClickListener(this));

    deleteButton = (Button)findViewById(ViewIds.deleteButton);  
    deleteButton.setOnClickListener(new ViewDeleteClickListener(this));
  }
  
  @Override
  protected void loadData(Bundle savedInstanceState)
  {
    super.loadData(savedInstanceState);

    // Built only here, after the base load has set actionHandler and schema; until then actions is
    // null, which is why the lifecycle callbacks below check it.
    actions = new DataTableActions(this, actionHandler, schemaUrl, screenName);
    if (savedState != null) actions.restoreState(savedState);

    // A disallowed action's button is set to GONE, so it takes no space in the layout.
    updateButton.setVisibility(schema.allowsAction("update")? View.VISIBLE: View.GONE);
    deleteButton.setVisibility(schema.allowsAction("delete")? View.VISIBLE: View.GONE);
    
    Form form = new Form("datatableview", "post", "dummy.html", "screen");
    for (FieldSchema field : schema.getFields())
    {
      // Read takes the field's onread action; any other action than create, update or read shows
      // every field as read-only.
      FieldAction action = FieldAction.UPDATE;
      if (this.action.equals("create")) action = field.getCreateAction();
      else if (this.action.equals("update")) action = field.getUpdateAction();
      else if (this.action.equals("read")) action = field.getReadAction();
      
      // OMIT leaves the field out entirely; HIDE adds it as hidden and every other action adds it
      // read-only, so no field here can be edited.
      if (action == FieldAction.OMIT) continue;
      
      FormField ff = new FormField(field);
      if (action == FieldAction.HIDE)
      {
        ff.setType("hidden");
        form.addInput(ff);
      }
      else
      {
        ff.setType("readonly");
        form.addInput(ff);
      }
    }
    fieldsForm = new FormController(this, form);
    
    LinearLayout fieldsLayout = (LinearLayout)findViewById(ViewIds.fields);
    fieldsForm.addPages(fieldsLayout);
    
    // Populate the form fields with the values provided
    if (itemData != null)
    {
      Map<String, String> values = new HashMap<String, String>();
      Iterator keys = itemData.keys();
      while (keys.hasNext())
      {
        // Every key of the row becomes a form value as text, e.g. {"id":7} gives "id" -> "7"
        // through optString.
        String key = (String)keys.next();
        String value = itemData.optString(key);
        if (value != null) values.put(key, value);
      }
      fieldsForm.getModel().applyValues(values, false);
    }

    actions.onLoaded();
  }

	@Override
  protected void onSaveInstanceState(Bundle outState)
  {
	  super.onSaveInstanceState(outState);
    if (actions != null) actions.saveState(outState);
  }

	@Override
  protected Dialog onCreateDialog(int id) 
  {
    Dialog dialog = null;
    // The actions get the first chance at each id; only a null from them falls through to the
    // activity's own handling.
    if (actions != null) dialog = actions.createDialog(id);
    if (dialog == null) dialog = super.onCreateDialog(id);
    return dialog;
  }

	@Override
  protected void onPrepareDialog(int id, Dialog dialog)
	{
	  super.onPrepareDialog(id, dialog);
	  // Runs after the base preparation so the actions can set the delete dialog's message last.
	  if (actions != null) actions.prepareDialog(id, dialog);
	}

	@Override
  protected void onDestroy()
	{
	  super.onDestroy();
	  if (actions != null) actions.release();
	  if (fieldsForm != null) fieldsForm.refreshPages();
	}

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only the result code is checked, not the request code, so any child returning REQUEST_CODE
    // closes this view with the same result; other results are ignored.
    if (resultCode == DataTableActions.REQUEST_CODE)
    {
      setResult(DataTableActions.REQUEST_CODE);
      finish();
    }
  }

  public DataTableActions getActions()
  {
    return actions;
  }

  /**
   * Wired to the update button in onCreate; confirmDelete below is wired to the delete button, and
   * both act on this view's own row.
   */
  final void startUpdate()
  {
    actions.startUpdate(itemData);
  }

  final void confirmDelete()
  {
    actions.confirmDelete(itemData);
  }

}
