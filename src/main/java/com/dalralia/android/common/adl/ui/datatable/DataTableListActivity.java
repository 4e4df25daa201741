/*
 * Lists the rows of a data table and routes view, update, delete and create to DataTableActions.
 * onCreate reads the table's schema URL and screen name from the intent or, when started as a
 * search result, from the search app data, then starts a DataTableListLoadTask. setSchema, once
 * handed the loaded schema and rows, fills the adapter, builds itemActions and shows the create
 * button only if allowed. Until then permissions and itemActions are null, so the context menu
 * needs setSchema to have run, while the dialog and state hooks check for null. A child result of
 * 1001 reloads the list.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ScreenLayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataTableListActivity extends AdlListActivity {
  /**
   * Holds the rows and the current search filter; context-menu rows are looked up in it by
   * position.
   */
  DataTableAdapter listAdapter;
  
  /**
   * Null until setSchema runs; rebuilt on each setSchema call.
   */
  DataTableActions itemActions;
  
  private String schemaUrl;
  
  private String screenName;
  
  private DataTableClient schemaAdapter;
  
  /**
   * Schema of the loaded table, used for row titles and allowed actions; null until setSchema
   * runs.
   */
  TableSchema permissions;
  
  private Button createButton;
  
  /**
   * Bundle from onCreate, kept so setSchema can restore itemActions state after the asynchronous
   * load; it is never cleared, so every later setSchema call restores from it again.
   */
  private Bundle savedState;

  @Override
  public int getListLayoutId() {
    return LayoutIds.datatable_list;
  }
  
  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    this.savedState = savedState;

    Intent intent = getIntent();
    // A search started by runSearch relaunches this activity with the table's settings packed into
    // APP_DATA, so that bundle takes precedence over the plain extras when present.
    Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
    String title;
    if (appData != null) {
      title = appData.getString("title");
      schemaUrl = appData.getString("schemaUrl");
      screenName = appData.getString("adlScreen");
    } else {
      title = intent.getStringExtra("title");
      schemaUrl = intent.getStringExtra("schemaUrl");
      screenName = intent.getStringExtra("adlScreen");
    }
    
    listAdapter = new DataTableAdapter(this, this);
    setListAdapter(listAdapter);
    if (title != null) {
      setTitle(title);
    }
    
    searchFromIntent(intent);
    
    ListView listView = getListView();
    
    registerForContextMenu(getListView());
    listView.setOnItemClickListener(new ItemClickListener(this));
    
    createButton = (Button) findViewById(ViewIds.createButton);
    createButton.setOnClickListener(new CreateClickListener(this));
    
    Button refreshButton = (Button) findViewById(ViewIds.resetSearchButton);
    refreshButton.setOnClickListener(new RefreshClickListener(this));
    loadList();   
  }
  
  @Override
  public boolean onSearchRequested() {
    return runSearch(null);
  }

  private boolean runSearch(String initialQuery) {
    Bundle appData = new Bundle();
    // Packs exactly what onCreate reads back, so the search result screen rebuilds the same table.
    appData.putString("title", getTitle().toString());
    appData.putString("schemaUrl", schemaUrl);
    appData.putString("adlScreen", screenName);
    // The first false leaves the initial query unselected and the last one keeps the search local
    // to this application.
    startSearch(initialQuery, false, appData, false);
    return true;
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Any printing key opens search seeded with that character, so typing "a" on the list opens
    // search with "a" already entered; other keys get the default handling.
    return event.isPrintingKey() ? runSearch(""+((char)event.getUnicodeChar())) : super.onKeyDown(keyCode, event);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(ScreenLayoutIds.datatable_list, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    if(item.getItemId() == ViewIds.menu_search) {
      onSearchRequested();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  /*
   * Context menu routines
   */
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(ScreenLayoutIds.datatable_list_item, menu);
    
    AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
    // The row id from the menu info is used as the adapter position, and the header shows that
    // row's row-name column value.
    JSONObject object = (JSONObject) listAdapter.getItem((int) info.id);
    
    menu.setHeaderTitle(object.optString(permissions.getRowNameColumn()));
    
    // Each entry is shown only if the schema allows the matching action: read, update or delete.
    menu.findItem(ViewIds.menu_view).setVisible(permissions.allowsAction("read"));
    menu.findItem(ViewIds.menu_update).setVisible(permissions.allowsAction("update"));
    menu.findItem(ViewIds.menu_delete).setVisible(permissions.allowsAction("delete"));
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
    // Finds the row the same way onCreateContextMenu does, then dispatches; delete is handed to
    // confirmDelete.
    JSONObject object = (JSONObject) listAdapter.getItem((int) info.id);

    boolean handled;
      if (item.getItemId() == ViewIds.menu_view) {
        itemActions.startView(object);
        handled = true;
      } else if (item.getItemId() == ViewIds.menu_update) {
        itemActions.startUpdate(object);
        handled = true;
      } else if (item.getItemId() == ViewIds.menu_delete) {
        itemActions.confirmDelete(object);
        handled = true;
      } else {
        handled = super.onContextItemSelected(item);
      }
    return handled;
  }
  
  
  /*
   * Search handling
   */
  
  @Override
  protected void onNewIntent(Intent intent) {
    // NOTE: using setIntent() is critical here - otherwise
    // getIntent() will continue
    // to return the original intent that this activity was created with.
    setIntent(intent);
    searchFromIntent(intent);
  }


  /*
   * Dialog management (delegated to itemActions)
   */
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // itemActions is null while the first load is running, so there is no dialog state to save
    // then.
    if (itemActions != null) {
      itemActions.saveState(outState);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Try dialogs for each delegate
    Dialog dialog = null;
    if (itemActions != null) {
      // itemActions gets the first chance to build the dialog; a null answer falls back to the
      // platform default.
      dialog = itemActions.createDialog(id);
    }

    // Default to default dialog if none found.
    if (dialog == null) {
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    
    // Run the delegates onPrepareDialog to set the contents
    if (itemActions != null) {
      itemActions.prepareDialog(id, dialog);
    }
  }
  
  /*
   * Result management - force reload after child activity reports changes.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 1001 is what DataTableUpdateActivity.onSaveDone sets after a save; cancel results and
    // request codes are ignored, so only a save reloads the list.
    if (resultCode == 1001) {
      loadList();
    }
  }
  /*
   * Internal methods
   */
  
  public DataTableActions getItemActions() {
    return itemActions;
  }

  private void searchFromIntent(final Intent intent) {
    final String queryAction = intent.getAction();
    // Only ACTION_SEARCH intents carry a query; any other intent clears the filter by passing
    // null.
    String query = Intent.ACTION_SEARCH.equals(queryAction) ? intent.getStringExtra(SearchManager.QUERY) : null;
    showSearchResult(query);
  }
  
  final void showSearchResult(String query) {
    // The filter is set before the count is read so the text reports the filtered rows, for
    // example 3 results for "ab".
    listAdapter.setFilter(query);
    
    View resultsBar = findViewById(ViewIds.searchResultBar);
    TextView resultText = (TextView)findViewById(ViewIds.searchResultText);
    if (query != null) {
      resultText.setText(getListAdapter().getCount() + " results for \"" + query + "\"");
      resultsBar.setVisibility(View.VISIBLE);
    } else {
     resultsBar.setVisibility(View.GONE);
     resultText.setText("");
    }
  }
  
  final void reloadItems() {
    // Calls startCreate on itemActions, so it needs setSchema to have run first.
    itemActions.startCreate();
  }  
  
  final void showListError(String message) {
    findViewById(ViewIds.content).setVisibility(View.GONE);
    View errorView = findViewById(ViewIds.error);
    TextView errorMsg = (TextView) findViewById(ViewIds.error_message);
    errorView.setVisibility(View.VISIBLE);
    errorMsg.setText(message);
  }
  
  private void showListContent() {
    findViewById(ViewIds.content).setVisibility(View.VISIBLE);
    findViewById(ViewIds.error).setVisibility(View.GONE);
  }

  void loadList() {
    // Hides any earlier error view before the load task starts, so a retry after a failure shows
    // the list again.
    showListContent();
    showNotice(new DataTableListLoadTask(schemaUrl, screenName), "Loading");
  }

  final void setSchema(TableSchema permissions, DataTableClient schemaAdapter, JSONArray rows) {
        this.permissions = permissions;
        this.schemaAdapter = schemaAdapter;
        
        listAdapter.setRows(rows);
        
        // A new DataTableActions is built on every load so it works with the latest schema
        // adapter.
        itemActions = new DataTableActions(this, schemaAdapter, schemaUrl, screenName);
        
        // Restore state if possible
        if (savedState != null) {
          itemActions.restoreState(savedState);
        }
        
        createButton.setVisibility(permissions.allowsAction("create") ? Button.VISIBLE : Button.GONE);
  }
}
