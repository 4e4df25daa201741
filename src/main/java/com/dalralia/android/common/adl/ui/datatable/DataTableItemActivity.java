/*
 * Base screen for showing or editing one data-table row. onCreate reads the table's schema URL,
 * screen name, action and optional row JSON from the launching intent, then starts a
 * DataTableLoadTask behind a "Loading" notice. Subclasses build their views in loadData, which
 * also retitles the screen from the row. showError and showContent swap the layout's content and
 * error views, so the layout must provide both.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataTableItemActivity extends AdlActivity {
  private static final String TAG = DataTableItemActivity.class.getName();
  
  protected String schemaUrl;
  protected String screenName;
  
  protected DataTableClient actionHandler;
  protected DataTableSchema formBuilder;
  
  protected TableSchema schema;
  
  protected String action;
  
  protected JSONObject itemData;
  
    
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Intent intent = getIntent();
    String title = intent.getStringExtra("title");
    schemaUrl = intent.getStringExtra("schemaUrl");
    screenName = intent.getStringExtra("adlScreen");
    String itemDataStr = intent.getStringExtra("itemData");
    action = intent.getStringExtra("action");
    
    // Row JSON that fails to parse shows an error and returns before the load task is started, so
    // no load runs for that screen.
    if (itemDataStr != null) {
      try {
        itemData = new JSONObject(itemDataStr);
      } catch (JSONException e) {
        Log.w(TAG, "JSON parsing error: " + e.toString());
        showError("JSON parsing error: " + e.toString());
        return;
      }
    }

    if (title != null) {
      setTitle(title);
    }
    
    showNotice(new DataTableLoadTask(schemaUrl, screenName, savedInstanceState), "Loading");
  }
  
  protected void showError(String message) {
    findViewById(ViewIds.content).setVisibility(View.GONE);
    View errorView = findViewById(ViewIds.error);
    TextView errorMsg = (TextView) findViewById(ViewIds.error_message);
    errorView.setVisibility(View.VISIBLE);
    errorMsg.setText(message);
  }
  
  protected void showContent() {
    findViewById(ViewIds.content).setVisibility(View.VISIBLE);
    findViewById(ViewIds.error).setVisibility(View.GONE);
  }
  
  protected void loadData(Bundle savedState) {
    updateTitle();
  }
  
  protected void updateTitle() {
    // The row-name column is read from schema, so this must run only after the schema is set;
    // without row data or that column the title from the intent stays. optString gives "" when the
    // row lacks the column.
    if (itemData != null && schema.getRowNameColumn() != null) {
      setTitle(itemData.optString(schema.getRowNameColumn()));
    }
  }
}
