/*
 * Runs a plug-in search and loads its results into the SearchPluginActivity's adapter.
 * runInBackground looks up the screen by name and calls the plug-in. deliverResult then clears the
 * list, records the query, and shows either the results or an error message. It finishes by
 * updating the result-count bar.
 */
package com.dalralia.android.common.adl.ui.plugin.search;

import android.app.Activity;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.Iterator;
import java.util.List;

/**
 * Task which invokes a search for a plug-in, and then displays the results.
 */
class SearchTask extends AdlTask {

	private List results;
	private SearchPlugin plugin;
	private String query;
	private String screenName;
	
	public SearchTask(SearchPlugin plugin, String query, String screenName) {
		this.plugin = plugin;
		this.query = query;
		this.screenName = screenName;
	}
	
	@Override
	public void runInBackground() {
		Screen screen = AdlApp.getInstance().getAppletStore().getScreen(screenName);
		results = plugin.search(screen, query);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void deliverResult(Activity ui) {
		SearchPluginActivity activity = (SearchPluginActivity) ui;
		
		// The list is cleared before the error check, so a failed search leaves it empty.
		activity.searchAdapter.clear();
		// The query is recorded even when the search fails, so performSearch treats a repeat of
		// the same text as unchanged and skips it.
		activity.searchAdapter.setQuery(query);
		if (getError() == null) {
			activity.showContent();
			Iterator resultIterator = results.iterator();
			while (resultIterator.hasNext()) {
				SearchResult result = (SearchResult) resultIterator.next();
				activity.searchAdapter.add(result);
			}
		} else {
			activity.showError(ErrorMessages.getMessage(getError()));
			
		}
		
		// Show the result bar
		activity.showResultCount(query, activity.searchAdapter.getCount());
	}
}
