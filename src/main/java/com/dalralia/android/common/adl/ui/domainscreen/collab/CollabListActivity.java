/*
 * Shows the items of one folder, fetched through CollabService, with sorting, local search and a
 * search result bar. The title, screen key and folder come from the intent extras, or from search
 * app data when the system search relaunches this activity. When offline with a cached list it
 * shows that list directly; otherwise it starts CollabListLoadTask through showNotice. The
 * listener classes call back into the package-visible adapter, applySearchQuery and openItem.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ScreenLayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.MimeTypes;
import com.dalralia.android.common.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class CollabListActivity extends AdlListActivity {
  static final String TAG = CollabListActivity.class.getName();

  /**
   * Spinner positions are passed straight to adapter.setSortBy, so index 3, "By Date", is the
   * default set in onCreate. Reordering this array changes which sort each position means.
   */
  private static final String[] SORT_OPTIONS = {"By Name", "Most Viewed", "Top Rated", "By Date"};

  /**
   * Lower-cased field names split from the screen's "layout" value, defaulting to icon, title and
   * desc. This field is not read within this class.
   */
  List layoutFields;
  CollabListAdapter adapter;
  private Screen context;
  private String folder;

  @Override
  public int getListLayoutId() {
    return LayoutIds.collab_list;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // prepare parameters
    Intent intent = getIntent();
    String title = intent.getStringExtra("title");
    String adlScreen = intent.getStringExtra("adlScreen");
    folder = intent.getStringExtra("folder");    
    
    // prepare parameters from search app data
    Bundle widgetData = intent.getBundleExtra("app_data");
    // Search app data replaces all three values, even with nulls, because startLocalSearch stored
    // them to restore the same folder.
    if (widgetData != null) {
      title = widgetData.getString("title");
      adlScreen = widgetData.getString("adlScreen");
      folder = widgetData.getString("folder");
    }
    
    // setup title
    if (title != null) {
      setTitle(title);
    }

    // setup context
    context = AdlApp.getInstance().getAppletStore().getScreen(adlScreen);
    
    // setup list adapter
    adapter = new CollabListAdapter(this, this);
    setListAdapter(adapter);

    // setup sort by (default is "By Date")
    adapter.setSortBy(3);
    // A sort index saved in onSaveInstanceState overrides the default, for example after rotation.
    if (savedInstanceState != null) {
      adapter.setSortBy(savedInstanceState.getInt("sortBy", adapter.getSortBy()));
    }

    // setup layout fields
    String layoutString = context.getValue("layout");
    if (layoutString == null || layoutString.equals("")) {
      layoutString = "icon,title,desc";
    }
    layoutString = layoutString.toLowerCase();
    layoutFields = StringUtils.split(layoutString, ",", true);

    // process the intent
    handleIntent(intent);
    
    // setup list empty message
    TextView empty = (TextView)findViewById(android.R.id.empty);
    String emptyLabel = AdlApp.getInstance().getAccount().getValue("collab.label.no_items");
    empty.setText(emptyLabel == null ? "No items" : emptyLabel);
    
    // setup listeners
    ListView listView = getListView();
    registerForContextMenu(getListView());
    listView.setOnItemClickListener(new CollabItemClickListener(this));
    
    Button resetSearchButton = (Button)findViewById(ViewIds.resetSearchButton);
    resetSearchButton.setOnClickListener(new ResetSearchClickListener(this));
    
    Spinner sortBy = (Spinner)findViewById(ViewIds.sortBy);
    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SORT_OPTIONS);
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    sortBy.setAdapter(spinnerArrayAdapter);
    sortBy.setSelection(adapter.getSortBy());
    sortBy.setOnItemSelectedListener(new SortSelectedListener(this));
    
    showContent();
    
    // lay in cached data or load it in the background
    try {
      CollabService service = new CollabService(context);
      // True when there is no connection. It also tells the load task to show its load message.
      boolean showLoadMessage = !MimeTypes.isConnected();

      // when offline, lay in any cached data, if previously saved
      JSONObject cachedResult = service.fetchCachedList(folder, 0, 0);
      // The cached list is used only when offline and present. Online, the list is always loaded
      // fresh. The lookup uses startIndex 0 and pageSize 0, so it only hits an entry saved with
      // the same folder, types and paging.
      if (showLoadMessage && cachedResult != null) {
        adapter.loadItems(cachedResult);
        updateSearchBar();
      }
      else {
        // otherwise start the load task
        showNotice(new CollabListLoadTask(context, folder, 0, 0, showLoadMessage), "Loading");
      }
    }
    catch (Exception e) {
      showError(ErrorMessages.getMessage(e));
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // Redraws the rows so changes made while another screen was on top are shown.
    adapter.notifyDataSetChanged();
  }
     
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putInt("sortBy", adapter.getSortBy());
  }
  
  @Override
  public boolean onSearchRequested() {
    return startLocalSearch(null);
  }
  
  /**
   * Packs the title, screen key and folder into the search app data so the search result intent
   * reopens the same folder in onCreate. Always returns true.
   */
  private boolean startLocalSearch(String initialQuery) {
    Bundle appData = new Bundle();
    appData.putString("title", getTitle().toString());
    appData.putString("adlScreen", context.getKey());
    appData.putString("folder", folder);
    startSearch(initialQuery, false, appData, false);
    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // if a key with a printing char is hit, begin search immediately
    // preload search box with the typed character
    return event.isPrintingKey() ? startLocalSearch("" + (char)event.getUnicodeChar()) : super.onKeyDown(keyCode, event);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(ScreenLayoutIds.drupal_node_list, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;

    // Handle item selection
    if (item.getItemId() == ViewIds.menu_search) {
      onSearchRequested();
    } else if (item.getItemId() == ViewIds.menu_refresh) {
      reload();
    } else {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Replaces the stored intent so a later getIntent returns the search intent rather than the
    // original one.
    setIntent(intent);
    handleIntent(intent);
  }

  private void handleIntent(Intent intent) {
    String intentAction = intent.getAction();
    // Any intent other than a search clears the filter by passing null.
    String query = Intent.ACTION_SEARCH.equals(intentAction) ? intent.getStringExtra(SearchManager.QUERY) : null;
    applySearchQuery(query);
  }

  final void applySearchQuery(String query) {
    adapter.setFilter(query);
    updateSearchBar();
  }
  
  final void updateSearchBar() {
    View layout = findViewById(ViewIds.searchResultBar);
    TextView view = (TextView)findViewById(ViewIds.searchResultText);
    
    if (adapter.getFilter() != null) {
      // For example, a filter "cat" with 5 rows in the adapter shows: 5 results for "cat".
      view.setText((new StringBuilder("")).append(getListAdapter().getCount()).append(" results for \"").append(adapter.getFilter()).append("\"").toString());
      layout.setVisibility(View.VISIBLE);
    } else {
      layout.setVisibility(View.GONE);
      view.setText("");
    }
  }
  
  /**
   * Unlike onCreate, this always loads from the server with no offline check and passes false for
   * the load message flag.
   */
  private void reload() {
    showContent();
    showNotice(new CollabListLoadTask(context, folder, 0, 0, false), "Loading");
  }

  void openItem(JSONObject item) {
    // A missing type becomes the string "null", which falls through to the unknown-type toast.
    String type = item.optString("type", "null");
    if (type.equals("folder")) {
      Intent intent = new Intent(this, CollabListActivity.class);
      intent.putExtra("title", item.optString("title", (String)getTitle()));
      intent.putExtra("adlScreen", context.getKey());
      // The folder id is empty when the item has no "id".
      intent.putExtra("folder", item.optString("id", ""));
      startActivity(intent);
    } else if (type.equals("document") || type.equals("discussion")) {
      Intent intent = new Intent(this, CollabViewContentActivity.class);
      intent.putExtra("title", item.optString("title", (String)getTitle()));
      intent.putExtra("adlScreen", context.getKey());
      intent.putExtra("contentId", item.optString("id", ""));
      intent.putExtra("contentType", item.optString("type", ""));
      startActivity(intent);
    } else {
      Toast.makeText(this, "Unknown content type: " + type, Toast.LENGTH_LONG).show();
    }
    
  }

  /**
   * Hides the list and shows the error panel with msg. showContent reverses this.
   */
  final void showError(String msg) {
    View contentLayout = findViewById(ViewIds.content);
    contentLayout.setVisibility(View.GONE);
    
    View errorLayout = findViewById(ViewIds.error);
    TextView errorMessage = (TextView)findViewById(ViewIds.error_message);
    errorLayout.setVisibility(View.VISIBLE);
    errorMessage.setText(msg);
  }
  
  private void showContent() {
    View contentLayout = findViewById(ViewIds.content);
    contentLayout.setVisibility(View.VISIBLE);
    
    View errorLayout = findViewById(ViewIds.error);
    errorLayout.setVisibility(View.GONE);
  }
  
}
