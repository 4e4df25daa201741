package com.dalralia.android.common.adl.ui.plugin.tree;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;

/**
 * Defines a handler that is called when a tree item is clicked on.
 */
class TreeItemClickListener implements AdapterView.OnItemClickListener{

	final TreePluginActivity activity;

	TreeItemClickListener(TreePluginActivity activity) {
		this.activity = activity;
	}

	/**
	 * Called when one of the list items is clicked on. If the item is selectable,
	 * asks the plug-in for an intent for it and starts it, if there is one.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// Retrieve the item which was clicked on
		TreeItem item = (TreeItem) activity.adapter.getItem(position);
		// Items that cannot be selected ignore clicks; the plug-in is only asked for an intent for
		// selectable items.
		if (item.isSelectable()) {
			AdlApp app = AdlApp.getInstance();
			Screen screen = app.getAppletStore().getScreen(activity.screenName);
			Intent intent = activity.plugin.createItemIntent(screen, activity, item);
			// A null intent from the plug-in means nothing is launched.
			if (intent != null) {
				activity.startActivity(intent);
			}
		}
		
    	
	}
}
