/*
 * Background task that loads the server binder items and then the map-saved items, calling
 * clearUserData just before the map read. In deliverResult it hands both lists to the adapter, or
 * shows the error message.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.List;

import org.json.JSONException;

class LoadBinderItemsTask extends AdlTask {
	
	private List savedItems;
	private List serverItems;
	
	public LoadBinderItemsTask() {
	}
	
    @Override
    public void runInBackground() throws JSONException {
		serverItems = BinderItem.loadBinders();
		
		AdlApp.getInstance().clearUserData();
		savedItems = BinderItem.loadBindersFromMap();
    }

    @Override
    public void deliverResult(Activity activity) {
    	BinderListActivity binderList = (BinderListActivity) activity;
    	
		if (getError() == null) {
			binderList.showContent();
			// setItems takes the first section's list first, so the saved items fill the first
			// section and the server items the second.
			binderList.adapter.setItems(savedItems, serverItems);
			
		} else {
			BinderListActivity.displayError(binderList, ErrorMessages.getMessage(getError()));
		}
    }
}
