/*
 * Edit screen for one data-table row, used to create or update it. loadData, which needs schema to
 * be set, turns each schema field into a form field following the field's create or update rule,
 * builds the form pages and fills them from saved state or the row JSON. save checks the form,
 * sends its values as JSON through a DataTableSaveTask, and onSaveDone reports 1001 so the list
 * reloads; cancel reports RESULT_CANCELED. Form state and message text survive recreation through
 * the state bundle, and the dialog hooks delegate to the FormController.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.field.FormController;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DataTableUpdateActivity extends DataTableItemActivity {
  TextView messageView;
  
  /**
   * Null until loadData runs, which is why the state, dialog and destroy hooks check it first.
   */
  private FormController formController;
  

  @Override
  public int getLayoutId() {
    return LayoutIds.datatable_update;
  }
  
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    messageView = (TextView) findViewById(ViewIds.message);

    // A restored message keeps its text here; onRestoreInstanceState then sets its visibility from
    // whether the text is empty.
    if (savedInstanceState != null) {
      messageView.setText(savedInstanceState.getCharSequence("message"));
    } else {
      messageView.setText("");
      messageView.setVisibility(View.GONE);
    }
    
    Button saveButton = (Button) findViewById(ViewIds.saveButton);
    saveButton.setOnClickListener(new SaveClickListener(this));
    
    Button cancelButton = (Button) findViewById(ViewIds.cancelButton);
    cancelButton.setOnClickListener(new CancelClickListener(this));
  }
   
  @Override 
  protected void loadData(Bundle savedInstanceState) {
    super.loadData(savedInstanceState);

    Form form = new Form("datatableupdate", "post", "dummy.html", "screen");
    
    // Build a form from the schema
    for (FieldSchema fieldSchema: (List<FieldSchema>) schema.getFields()) {
      // Fields default to UPDATE when the action is neither "create" nor "update", so any other
      // action keeps every field's own type; action must be non-null.
      FieldAction actionPermission = FieldAction.UPDATE;
      if (action.equals("create")) {
        actionPermission = fieldSchema.getCreateAction();
      } else if (action.equals("update")) {
        actionPermission = fieldSchema.getUpdateAction();
      }

      // OMIT leaves the field out of the form entirely.
      if (actionPermission == FieldAction.OMIT) {
        continue;
      }
      
      FormField field = new FormField(fieldSchema);
      // HIDE keeps the value with a hidden input, READ_ONLY shows it uneditable, and INFO is
      // read-only and also invisible; any other rule keeps the field's schema type.
      if (actionPermission == FieldAction.HIDE) {
        field.setType("hidden");
      } else  if (actionPermission == FieldAction.READ_ONLY) {
        field.setType("readonly");
      } else if (actionPermission == FieldAction.INFO) {
        field.setType("readonly");
        field.setVisible(false);
      }
      form.addInput(field);
    }

    formController = new FormController(this, form);
    
    LinearLayout view = (LinearLayout) this.findViewById(ViewIds.fields);
    formController.addPages(view);

    // Saved state wins over the row data, so edits in progress survive recreation instead of being
    // reset to the stored row.
    if (savedInstanceState != null) {
      formController.restoreState(savedInstanceState);
    } else if (itemData != null) {
      Map<String, Object> values = new HashMap<String, Object>();
      for (Iterator<String> fieldNames = itemData.keys(); fieldNames.hasNext(); ) {
        String fieldName = fieldNames.next();
        // optString turns each value into text, so a number 3 arrives as "3" and every form value
        // is a string.
        String value = itemData.optString(fieldName);
        if (value != null) {
          values.put(fieldName, value);
        }
      }
      // The false flag makes applyValues keep the current value of fields missing from the map.
      formController.getModel().applyValues(values, false);
    }

    // The form's submit name, when set, replaces the save button's default label.
    if (formController.getSubmitName() != null) {
      Button saveButton = (Button) findViewById(ViewIds.saveButton);
      saveButton.setText(formController.getSubmitName());
    }
  }
  
  @Override
  protected void onSaveInstanceState(Bundle out) {
    super.onSaveInstanceState(out);
    
    // Save message view
    out.putCharSequence("message", messageView.getText());
    
    if (formController != null) {
      formController.saveState(out);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle in) {
    super.onRestoreInstanceState(in);
    messageView.setText(in.getCharSequence("message"));
    messageView.setVisibility(messageView.getText().toString().equals("")  ? View.GONE : View.VISIBLE);
    
    if (formController != null) {
      formController.restoreState(in);
    }
  }

  /*
   * Dialog management
   */
 
  @Override
  public Dialog onCreateDialog(int id) {
    // Try dialogs for each delegate
    Dialog dialog = null;
    if (formController != null) {
      dialog = formController.createDialog(id);
    }

    // Default to default dialog if none found.
    if (dialog == null) {
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  public void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    // Run the delegates onPrepareDialog to set the contents
    if (formController != null) {
      formController.prepareDialog(id, dialog);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (formController != null) {
      formController.refreshPages();
    }
  }
  
  /*
   * Action methods
   */
  
  final void save() {
    // allValid() must run before allSatisfied() gives a current answer.
    formController.getModel().allValid();
    // Only a fully satisfied form is sent; the task receives the action and table id along with
    // the data.
    if (formController.getModel().allSatisfied()) {
      JSONObject data = collectFormData();
      showNotice(new DataTableSaveTask(this, actionHandler, action, schema.getTableId(), data), "Saving");
    } else {
      // fields did not validate
      messageView.setText("Please correct the errors below");
      messageView.setVisibility(View.VISIBLE);
    }
  }
  
  final void cancel() {
    // RESULT_CANCELED is not 1001, so the list keeps its rows without reloading.
    setResult(RESULT_CANCELED);
    finish();
  }
  
  private JSONObject collectFormData() {
    JSONObject data = new JSONObject();

    // Every model value is copied as a string under its field name.
    for (Map.Entry<String, String> valueEntry: formController.getModel().getValues().entrySet()) {
      try {  
        data.put(valueEntry.getKey(), valueEntry.getValue());
      } catch (JSONException e) {
        // Skip values that JSON cannot hold
      }
    }
    return data;
  }

  final void onSaveDone() {
    Toast.makeText(DataTableUpdateActivity.this, "Save done.", Toast.LENGTH_SHORT).show();
    
    // Show the list, forced to reload
    setResult(1001);
    finish();
  }
}
