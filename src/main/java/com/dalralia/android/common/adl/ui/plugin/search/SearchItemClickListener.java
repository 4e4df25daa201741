package com.dalralia.android.common.adl.ui.plugin.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;

/**
 * Defines a handler that is called when a Search item is clicked on.
 */
class SearchItemClickListener implements AdapterView.OnItemClickListener{

	final SearchPluginActivity activity;

	SearchItemClickListener(SearchPluginActivity activity) {
		this.activity = activity;
	}

	/**
	 * Called when one of the list items is clicked on. Asks the plug-in for an
	 * intent for that list item and starts it, if there is one.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// Look up the current screen and the result which was clicked on
		AdlApp app = AdlApp.getInstance();
		Screen screen = app.getAppletStore().getScreen(activity.screenName);
		// The position indexes the adapter's current results, so it matches what is on screen.
		SearchResult result = (SearchResult) activity.searchAdapter.getItem(position);
    	// The plug-in may return null, and then the click does nothing.
    	Intent intent = activity.plugin.createItemIntent(screen, activity, result);
    	if (intent != null) {
    		activity.startActivity(intent);
    	}
	}
}
