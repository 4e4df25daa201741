package com.dalralia.android.common.adl.ui.plugin.tree;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.ScreenLayoutIds;
import com.dalralia.android.common.util.ErrorMessages;

/**
 * Activity which presents a list view of TreeItem items returned by a
 * TreePlugin implementation.
 */
public class TreePluginActivity extends AdlListActivity {

	/**
	 * The URL of the plug-in which this activity is displaying.
	 */
	private String url;

	/**
	 * The initial input value used by thetree plug-in being used to obtain the tree. 
	 */
	private String input;

	/**
	 * The name of the screen displaying the tree.
	 */
	String screenName;
	
	/**
	 * The plug-in which is being used to obtain the tree.
	 */
	TreePlugin plugin;

	/**
	 * The adapter used to present the list of tree items.
	 */
	TreeAdapter adapter;

	@Override
	public int getListLayoutId() {
		return LayoutIds.tree_plugin_list;
	}

	/** 
	 * Called when this activity is created. Reads the plug-in details from the
	 * launching intent, instantiates the plug-in, sets up the list view and
	 * starts loading the tree items.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showContent();
		// Keeps the result bar hidden until a filter is applied.
		showResultCount(null, 0);

		// Get the details having to do with the selected plug-in
		Intent launchingIntent = getIntent();
		String pluginTitle = launchingIntent.getStringExtra("title");
		url = launchingIntent.getStringExtra("url");
		input = launchingIntent.getStringExtra("input");
		screenName = launchingIntent.getStringExtra("adlScreen");
		// Values saved by launchSearch come back in APP_DATA when the activity is relaunched from
		// the search UI, and take priority.
		Bundle appData = launchingIntent.getBundleExtra(SearchManager.APP_DATA);
		if (appData != null) {
			pluginTitle = appData.getString("title");
			url = appData.getString("url");
			input = appData.getString("input");
			screenName = appData.getString("adlScreen");
		}

		if (pluginTitle != null) {
			setTitle(pluginTitle);
		}


		// Instantiate the plugin, and set up the list view
		try {
			plugin = (TreePlugin) AdlApp.getInstance().newPluginInstance(url, TreePlugin.class);
			TextView noteText = (TextView) findViewById(ViewIds.note);
			Screen screen = AdlApp.getInstance().getAppletStore().getScreen(screenName);
			String text = plugin.getNoteText(screen);
			// A null or empty note hides the note view rather than showing a blank line.
			if (text != null && !text.equals("")) {
				noteText.setText(text);
			} else {
				noteText.setVisibility(View.GONE);;
			}
			adapter = new TreeAdapter(this, this);
			setListAdapter(adapter);
			// Must follow setListAdapter, because performSearch uses the adapter. Before the items
			// load, the count it shows is zero.
			handleIntent(launchingIntent);
			ListView list = getListView();
			registerForContextMenu(getListView());

			// Register a click handler for the list items
			list.setOnItemClickListener(new TreeItemClickListener(this));

			// Register a click listener for the button that resets the search result
			Button resetSearchButton = (Button) findViewById(ViewIds.resetSearchButton);
			resetSearchButton.setOnClickListener(new TreeResetClickListener(this));
			
			// The tree is loaded once from the input value. Later searches only filter the loaded
			// items on the client.
			TreeTask task = new TreeTask(plugin, input, screenName);
			showNotice(task, "Loading");
		} catch (Exception e) {
			showError(ErrorMessages.getMessage(e));
		}
	}

	/**
	 * The search key was pressed. Launches the search UI.
	 */
	@Override
	public boolean onSearchRequested() {
		return launchSearch(null);
	}

	/** 
	 * Creates the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ScreenLayoutIds.tree_plugin, menu);
		return true;
	}

	//  ========== Option menu options
	/** 
	 * Called in response to the selection of any of the options menu
	 * elements. 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == ViewIds.menu_search) {
			onSearchRequested();
			return true;
		} 

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Launches the search UI. Stores the necessary information in the app_data bundle
	 * so that the value can be restored if the search UI is reloaded while this screen
	 * is active.
	 */
	private boolean launchSearch(String initQuery) {
		Bundle appData = new Bundle();
		appData.putString("url", url);
		appData.putString("title", getTitle().toString());
		// The input is saved as well, so a relaunch from the search UI can reload the same tree.
		appData.putString("input", input);
		appData.putString("adlScreen", screenName);
		startSearch(initQuery, false, appData, false);
		return true;
	}

	/**
	 * Called when a key is pressed. A printing key launches the search UI with
	 * the typed character as the initial query.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A printing key opens the search UI with the typed character as the starting query.
		return event.isPrintingKey() ? launchSearch("" + (char) event.getUnicodeChar()) : super.onKeyDown(keyCode, event);
	}

	/**
	 * Called when a new intent is delivered to this activity. Stores the intent
	 * and handles it.
	 */
	@Override
	protected void onNewIntent(Intent intent){
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Examines the contents of the intent that invoked the activity and initializes
	 * the contents accordingly.
	 */
	private void handleIntent(Intent intent) {
		// Without a search action the query is null, which clears any filter.
		String query = null;
		
		// Retrieve the search term
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
		}
		
		// Perform the search
		performSearch(query);
	}

	/**
	 * Perform the requested search, or clear the search if the identifier is null.
	 */
	final void performSearch(final String query) {
		// Filtering happens locally, so the count is correct as soon as the filter is set.
		adapter.setFilter(query);
		showResultCount(query, adapter.getCount());
	}

	/**
	 * Displays the number of results for the current search text.
	 */
	void showResultCount(String query, int count) {
		View searchResultBar = findViewById(ViewIds.searchResultBar);
		TextView searchResultText = (TextView) findViewById(ViewIds.searchResultText);
		// A blank query hides the bar and empties its text.
		if (query == null || query.trim().length() <= 0) {
			searchResultBar.setVisibility(View.GONE);
			searchResultText.setText("");
		} else {
			searchResultText.setText(count + " results for \"" + query + "\"");
			searchResultBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Show the error view with the given error message.
	 */
	final void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View errorView = findViewById(ViewIds.error);
		TextView errorMessageView = (TextView) findViewById(ViewIds.error_message);

		errorView.setVisibility(View.VISIBLE);
		errorMessageView.setText(message);
	}

	/**
	 * Hide the error view, and make the content view visible.
	 */
	final void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}
}
