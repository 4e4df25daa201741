package com.dalralia.android.common.adl.ui.plugin.search;

import android.view.View;

/**
 * Defines a handler that is called when the reset search button is clicked.
 */
class SearchResetClickListener implements View.OnClickListener {
	final SearchPluginActivity activity;
	
	SearchResetClickListener(SearchPluginActivity activity) {
		this.activity = activity;
	}

	/**
	 * Called when the reset search button is clicked. Clears the search result.
	 */
	@Override
	public void onClick(View view) {
		// A null identifier makes performSearch clear the results, unless the filter is already
		// null.
		activity.performSearch(null);
	}
}
