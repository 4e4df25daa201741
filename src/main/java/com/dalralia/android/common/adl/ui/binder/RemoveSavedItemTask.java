/*
 * Background task that removes each item whose link equals the given id from the stored binders,
 * and in mode 2 also from the map-saved items, then redisplays what remains. A StreamException in
 * the map step sets an offline flag and shows a toast instead of an error. Any list the task did
 * not produce is taken from the adapter before the redisplay.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.StreamException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class RemoveSavedItemTask extends AdlTask {
	
	/**
	 * Compared against each item's link.
	 */
	private String itemId;
	/**
	 * Only the value 2 also removes the item from the map; any other value changes the binder
	 * store only.
	 */
	private int mode;
	
	private List serverItems;
	private List savedItems;
	private boolean offline;
	
	public RemoveSavedItemTask(String itemId, int mode) {
		this.itemId = itemId;
		this.mode = mode;
	}
	
    @Override
    public void runInBackground() throws JSONException {
    	// Remove from storage.
    	serverItems = excludeItem(BinderItem.loadBinders(), itemId);
    	BinderItem.storeBinders(serverItems);
    	
    	// In mode 2, also remove from map.
    	if (mode == 2) {
    		try {
    			AdlApp.getInstance().clearUserData();
    			
	    		savedItems = excludeItem(BinderItem.loadBindersFromMap(), itemId);
	    		BinderItem.storeBindersInMap(savedItems);
    		} catch (StreamException e) {
    			offline = true;
    		}
    	}
    }

    @Override
    public void deliverResult(Activity activity) {
    	BinderListActivity binderList = (BinderListActivity) activity;
    	
		if (getError() == null) {
			binderList.showContent();
			
			// Redisplay with remaining items.
			if (serverItems == null) serverItems = binderList.adapter.getLocalItems();
			if (savedItems == null) savedItems = binderList.adapter.getServerItems();
			// Any list that runInBackground left null falls back to the adapter's current list
			// before the redisplay.
			binderList.adapter.setItems(savedItems, serverItems);
			
			if (offline) {
				Toast.makeText(binderList, "No network. Could not delete item from saved items.", Toast.LENGTH_LONG).show();
			}
		} else {
			BinderListActivity.displayError(binderList, ErrorMessages.getMessage(getError()));
		}
    }
    
    /**
     * Builds a new list without the matching items, so every entry with that link is dropped.
     * Items with a null link are kept because id.equals(null) is false. id must not be null.
     */
    private List excludeItem(List items, String id) {
    	List newItems = new ArrayList();
    	for (BinderItem item : (List<BinderItem>)items) {
    		if (!id.equals(item.link)) {
    			newItems.add(item);
    		}
    	}
    	return newItems;    	
    }
}
