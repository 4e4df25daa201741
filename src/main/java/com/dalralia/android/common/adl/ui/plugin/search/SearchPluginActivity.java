package com.dalralia.android.common.adl.ui.plugin.search;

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
 * Activity which presents a list view of SearchResult items returned by a
 * SearchPlugin implementation.
 */
public class SearchPluginActivity extends AdlListActivity {
	
	/**
	 * The URL of the plug-in which this activity is displaying.
	 */
	private String url;
	
	/**
	 * The name of the screen displaying the search result.
	 */
	String screenName;
	
	/**
	 * The plug-in which is being used to obtain the search result.
	 */
	SearchPlugin plugin;
	
	/**
	 * The adapter used to present the list of search results.
	 */
	SearchResultAdapter searchAdapter;
	
	@Override
	public int getListLayoutId() {
	    return LayoutIds.search_plugin_list;
	}

	/** 
     * Called when this activity is created. Reads the plug-in details from the
     * launching intent, instantiates the plug-in and sets up the list view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		showContent();
		// Hides the result bar until a search result is delivered, since a null query always takes
		// the hidden branch of showResultCount.
		showResultCount(null, 0);
    	
    	// Get the details having to do with the selected plug-in
		Intent launchingIntent = getIntent();
    	String pluginTitle = launchingIntent.getStringExtra("title");
    	url = launchingIntent.getStringExtra("url");
    	screenName = launchingIntent.getStringExtra("adlScreen");
    	// When the activity is relaunched from the search UI, the values saved by launchSearch
    	// arrive in the APP_DATA bundle and replace the plain extras.
    	Bundle appData = launchingIntent.getBundleExtra(SearchManager.APP_DATA);
    	if (appData != null) {
    		pluginTitle = appData.getString("title");
			url = appData.getString("url");
			screenName = appData.getString("adlScreen");
    	}
    	
		if (pluginTitle != null) {
			setTitle(pluginTitle);
		}
		
		
		// Instantiate the plugin, and set up the list view
        try {
        	// The plug-in must be created before handleIntent, which reads the note text from it;
        	// any failure here falls through to the error view.
        	plugin = (SearchPlugin) AdlApp.getInstance().newPluginInstance(url, SearchPlugin.class);
    		searchAdapter = new SearchResultAdapter(this, this);
    		setListAdapter(searchAdapter);
            ListView list = getListView();
            registerForContextMenu(getListView());
            
            // Register a click handler for the list items
            list.setOnItemClickListener(new SearchItemClickListener(this));
            
        	// Register a click listener for the button that resets the search result
        	Button resetSearchButton = (Button) findViewById(ViewIds.resetSearchButton);
        	// Assumes the list layout contains the reset button; a missing view throws here and is
        	// shown through the catch block.
        	resetSearchButton.setOnClickListener(new SearchResetClickListener(this));
            
            // Run the search for the launching intent
    		handleIntent(launchingIntent);
        } catch (Exception e) {
        	// Any failure while setting up the plug-in or the first search replaces the content
        	// with an error message instead of ending the activity.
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
    	inflater.inflate(ScreenLayoutIds.search_plugin, menu);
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
		// The title is saved too, so a relaunch from the search UI can restore the plug-in title
		// set in onCreate.
		appData.putString("title", getTitle().toString());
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
		// Typing a printable character starts the search UI with that character already entered,
		// for example "a" for the A key.
		return event.isPrintingKey() ? launchSearch("" + (char) event.getUnicodeChar()) : super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Called when a new intent is delivered to this activity. Stores the intent
	 * and handles it.
	 */
	@Override
	protected void onNewIntent(Intent intent){
		// Replacing the stored intent keeps getIntent() in step with the query being handled now.
		setIntent(intent);
		handleIntent(intent);
	}
	
	/**
	 * Examines the contents of the intent that invoked the activity and initializes
	 * the contents accordingly.
	 */
	private void handleIntent(Intent intent) {
		// Get the value which we would be searching for
		Screen screen = AdlApp.getInstance().getAppletStore().getScreen(screenName);
		// Without a search action, the search uses the plug-in's note text for the current screen.
		String identifier = plugin.getNoteText(screen);
		
		// If we are searching on a new value, then use that instead
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			identifier = intent.getStringExtra(SearchManager.QUERY);
		}
		
		// Perform the search
		performSearch(identifier);
	}
	
	/**
	 * Perform the requested search, or clear the search if the identifier is null.
	 */
	final void performSearch(final String identifier) {
		// If the filter is not being updated, then we do not need to do the search
		if (identifier == null && (searchAdapter.getQuery() != null) ||
			identifier != null && searchAdapter.getQuery() == null ||
			identifier != null && searchAdapter.getQuery() != null && 
			!identifier.equals(searchAdapter.getQuery())) {
		
			// A search runs only when the identifier differs from the current filter, null
			// included. Repeating the same query, or resetting twice, does nothing.
			SearchTask task = new SearchTask(plugin, identifier, screenName);
			showNotice(task, "Searching");
		}
	}
    
	/**
	 * Displays the number of results for the current search text.
	 */
	void showResultCount(String query, int count) {
		View searchResultBar = findViewById(ViewIds.searchResultBar);
		TextView searchResultText = (TextView) findViewById(ViewIds.searchResultText);
		// A null or whitespace-only query hides the bar, so a reset clears the result count.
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
		// Content and error views are mutually exclusive; showContent reverses this.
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
