/*
 * Search button handler: reads the activity's search field, trims surrounding whitespace and
 * passes the result, possibly empty, to loadSearch.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
	final SearchWebActivity activity;
	SearchClickListener(SearchWebActivity activity) {
		this.activity = activity;
	}
    @Override
    public void onClick(final View v) {
    	final String query = activity.searchInput.getText().toString().trim();
    	activity.loadSearch(query);
    }
}
