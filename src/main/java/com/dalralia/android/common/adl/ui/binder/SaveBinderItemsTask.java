/*
 * Background task that moves the server binder items into the map-saved list, empties the server
 * store, and then runs an optional post-action. The merge keeps the saved list's order: a server
 * item whose non-null link matches a saved item replaces it in place, and other server items are
 * appended. A StreamException during the map or store steps sets an offline flag, so deliverResult
 * shows a toast rather than an error.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.StreamException;

import java.util.List;

import org.json.JSONException;

class SaveBinderItemsTask extends AdlTask {
	
	private List serverItems;
	private List savedItems;
	private boolean offline;
	private int postAction;
	
	public SaveBinderItemsTask(final int postAction) {
		this.postAction = postAction;
	}
	
    @Override
    public void runInBackground() throws JSONException {
		// Get server items.
		serverItems = BinderItem.loadBinders();
		int saveCount = serverItems.size();
		
		try {
			// With no server items, nothing is loaded or stored and savedItems stays null.
			if (saveCount > 0) {
				AdlApp.getInstance().clearUserData();
				
				savedItems = BinderItem.loadBindersFromMap();
				
				// Update list.
				for (BinderItem serverItem : (List<BinderItem>)serverItems) {
					boolean exists = false;
					
					// Do not duplicate items.
					for (int i = 0; i < savedItems.size(); i++) {
						BinderItem savedItem = (BinderItem) savedItems.get(i);
							
						// Keep same order, replace if exists.
						if (serverItem.link != null && serverItem.link.equals(savedItem.link)) {
							savedItems.set(i, serverItem);
							exists = true;
						}
					}
					
					// A server item with a null link is added as a new item here.
					if (!exists) savedItems.add(serverItem);
				}
				
	    		// Store to map.
				BinderItem.storeBindersInMap(savedItems);
				
	    		// Delete from server items.
	    		serverItems.clear();
	    		// The server store is cleared only after the map store returns; if that store
	    		// throws, the server store stays unchanged.
	    		BinderItem.storeBinders(serverItems);
			}
		} catch (StreamException e) {
			offline = true;
		}
    }

    @Override
    public void deliverResult(Activity activity) {
    	BinderListActivity binderList = (BinderListActivity) activity;
    	
		if (getError() == null) {
			binderList.showContent();
			// savedItems is null when there was nothing to save, or when the exception came before
			// the map was read, and the adapter is then left as it is. The post-action runs in
			// either case.
			if (savedItems != null) binderList.adapter.setItems(savedItems, serverItems);
			if (offline) {
				Toast.makeText(binderList, "No network. Unable to save items.", Toast.LENGTH_LONG).show();
			}
			
            // Post-actions: 0 none, 1 send brochure e-mail.
            switch(postAction) {
            case 0:
            	break;
            case 1:
            	binderList.sendBrochureEmail();
            	break;
            default: 
            	// An unknown postAction throws here on the result side, after the storage work has
            	// already finished.
            	throw new IllegalArgumentException("Unknown post-action: " + postAction);
            }
			
		} else {
			BinderListActivity.displayError(binderList, ErrorMessages.getMessage(getError()));
		}
    }
}
