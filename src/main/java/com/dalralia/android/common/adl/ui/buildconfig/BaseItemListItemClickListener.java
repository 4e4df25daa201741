/*
 * Forwards a list tap to the picker activity. It looks up the tapped position in the activity's
 * adapter and passes the resulting ConfigOption to selectItem.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.AdapterView;

class BaseItemListItemClickListener implements AdapterView.OnItemClickListener {

	final BaseItemListPickerActivity activity;

	BaseItemListItemClickListener(BaseItemListPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parentView, View view, int position, long id) {
		// The cast requires the adapter to hold only ConfigOption entries, or a ClassCastException
		// is thrown.
		ConfigOption item = (ConfigOption) activity.adapter.getItem(position);
		activity.selectItem(item);
	}
}
