/*
 * Background task that clears saved items by writing an empty list through storeBinders and then
 * storeBindersInMap. It then shows the list with the second section emptied. If storeBindersInMap
 * throws StreamException, the task sets an offline flag instead of failing, keeps the adapter's
 * current first list and warns the user.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.StreamException;

import java.util.ArrayList;
import java.util.List;

class ClearSavedItemsTask extends AdlTask {
	
	private boolean offline;
	
	public ClearSavedItemsTask() {
	}
	
    @Override
    public void runInBackground() {
		List deleteItems = new ArrayList();
		// The same empty list is passed to both stores, and only the map store sits inside the
		// try.
		BinderItem.storeBinders(deleteItems);
		try {
			BinderItem.storeBindersInMap(deleteItems);
		} catch (StreamException e) {
			offline = true;
		}
    }

    @Override
    public void deliverResult(Activity activity) {
    	BinderListActivity binderList = (BinderListActivity) activity;
    	
		if (getError() == null) {
			List serverItems = new ArrayList();
			// When offline, the adapter's current first list is kept; the second section is
			// emptied in both cases.
			List localItems = offline ? binderList.adapter.getServerItems() : new ArrayList();
			
			binderList.showContent();
			binderList.adapter.setItems(localItems, serverItems);
			
			if (offline) {
				Toast.makeText(binderList, "No network. Saved items could not be cleared.", Toast.LENGTH_LONG).show();
			}
			
		} else {
			BinderListActivity.displayError(binderList, ErrorMessages.getMessage(getError()));
		}
    }
}
