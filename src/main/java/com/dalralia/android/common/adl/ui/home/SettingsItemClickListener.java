/*
 * Looks up the tapped entry through the adapter view and passes it to the activity. The cast
 * requires an adapter whose items are SettingsItem objects, as SettingsAdapter's are.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a settings entry runs its action.
 */
class SettingsItemClickListener implements AdapterView.OnItemClickListener {
	final SettingsHomeActivity activity;

	SettingsItemClickListener(SettingsHomeActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.handleSetting((SettingsItem) parent.getItemAtPosition(position));
	}
}
