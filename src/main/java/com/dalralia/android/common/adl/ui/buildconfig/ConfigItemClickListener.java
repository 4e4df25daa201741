/*
 * Routes a tap on a config list row by the activity's mode: mode 1 opens the row's context menu,
 * mode 2 quotes the tapped set or config, and any other mode is logged and toasted.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dalralia.android.common.config.Spec;

class ConfigItemClickListener implements AdapterView.OnItemClickListener {
	final ConfigListActivity activity;
	ConfigItemClickListener(ConfigListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = activity.adapter.getItem(position);

		switch (activity.mode) {
			case 1:
				parent.showContextMenuForChild(view);
				break;
				
			case 2:
				// Any row that is not a ConfigSet is cast to Spec, so a row of another type would
				// throw ClassCastException.
				if (obj instanceof ConfigSet) {
					activity.controller.quoteConfigSet((ConfigSet)obj);
				} else {
					activity.controller.quoteConfig((Spec)obj);
				}
				break;
				
			default:
				Log.w(ConfigListActivity.className, "Unknown config list mode " + activity.mode); 
	            Toast.makeText(activity, "Unknown config list mode " + activity.mode, Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
