/*
 * Fetches one collab content item through CollabService using the id, type and refresh flag
 * recorded by the constructor, then hands the JSON to CollabViewContentActivity. runInBackground
 * stores the fetched object in result, which deliverResult reads afterwards. deliverResult binds
 * the content when getError() reports nothing, and shows an error message otherwise.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.Activity;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import org.json.JSONObject;

class CollabContentLoadTask extends AdlTask {
	
	private Screen session;
	private JSONObject result;
	private String contentId;
	private String contentType;
	private boolean forceRefresh;
	
	public CollabContentLoadTask(Screen session, String contentId, String contentType,
										boolean forceRefresh) {
		this.session = session;
		this.contentId = contentId;
		this.contentType = contentType;
		this.forceRefresh = forceRefresh;
	}
	
	@Override
	public void runInBackground() {
		result = new CollabService(session).fetchContent(contentId, contentType, forceRefresh);
	}
	
	@Override
	public void deliverResult(Activity activity) {
		// The cast assumes the task is always delivered to a CollabViewContentActivity; any other
		// activity throws ClassCastException here.
		CollabViewContentActivity realActivity = (CollabViewContentActivity)activity;
		
		if (getError() == null) {
			try {
				realActivity.bindContent(result);
			} catch (Exception e) {
				realActivity.showError(ErrorMessages.getMessage(e));
			}
			
		} else {
			realActivity.showError(ErrorMessages.getMessage(getError()));
		}
	}
}
