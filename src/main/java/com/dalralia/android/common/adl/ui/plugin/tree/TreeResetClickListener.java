package com.dalralia.android.common.adl.ui.plugin.tree;

import android.view.View;

/**
 * Defines a handler that is called when the reset search button is clicked.
 */
class TreeResetClickListener implements View.OnClickListener {
	final TreePluginActivity activity;
	
	TreeResetClickListener(TreePluginActivity activity) {
		this.activity = activity;
	}

	/**
	 * Called when the reset search button is clicked. Clears the search result.
	 */
	@Override
	public void onClick(View view) {
		// A null query shows all the loaded items again.
		activity.performSearch(null);
	}
}
