/*
 * Loads one page of a collab folder's items through CollabService and passes it to
 * CollabListActivity's adapter. The constructor only records the folder, page, page size and
 * refresh flag; runInBackground stores the fetched JSON in result. deliverResult then loads it
 * into the adapter and refreshes the search bar, or shows an error message.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.Activity;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import org.json.JSONObject;

class CollabListLoadTask extends AdlTask { // background loader
	
	private Screen session;
	private JSONObject result;
	private String folderId;
	private int page;
	private int pageSize;
	private boolean refresh;
	
	public CollabListLoadTask(Screen session, String folderId,
								int page, int pageSize,
								boolean refresh) {
		this.session = session;
		this.folderId = folderId;
		this.page = page;
		this.pageSize = pageSize;
		this.refresh = refresh;
	}
	
	@Override
	public void runInBackground() {
		result = new CollabService(session).fetchList(folderId, page, pageSize, refresh);
	}
	
	@Override
	public void deliverResult(Activity activity) {
		CollabListActivity realActivity = (CollabListActivity)activity;
		
		if (getError() == null) {
			try {
				realActivity.adapter.loadItems(result);
				// This runs only after loadItems succeeds; a response without a valid "items"
				// array skips it and shows an error instead.
				realActivity.updateSearchBar();
						
			} catch (Exception e) {
				realActivity.showError(ErrorMessages.getMessage(e));
			}
			
		} else {
			realActivity.showError(ErrorMessages.getMessage(getError()));
		}
	}
}
