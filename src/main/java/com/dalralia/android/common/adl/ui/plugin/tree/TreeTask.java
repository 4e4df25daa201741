/*
 * Loads the full item list from a tree plug-in and hands it to the TreePluginActivity's adapter.
 * runInBackground looks up the screen by name and calls search with the initial input.
 * deliverResult shows the items or the error message, then refreshes the result bar.
 */
package com.dalralia.android.common.adl.ui.plugin.tree;

import android.app.Activity;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.List;

/**
 * Task which invokes a search for a plug-in, and then displays the results.
 */
class TreeTask extends AdlTask {

	private List results;
	private TreePlugin plugin;
	private String query;
	private String screenName;
	
	public TreeTask(TreePlugin plugin, String query, String screenName) {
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
		TreePluginActivity activity = (TreePluginActivity) ui;
		
		if (getError() == null) {
			activity.showContent();
			// setItems reapplies the adapter's current filter, so a query entered while loading
			// still narrows the loaded items.
			activity.adapter.setItems(results);
		} else {
			activity.showError(ErrorMessages.getMessage(getError()));
			
		}
		
		// Show the result bar
		activity.showResultCount(activity.adapter.getFilter(), activity.adapter.getCount());
	}
}
