/*
 * Forwards a click on the view it is attached to into the view activity's startUpdate step.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

class ViewEditClickListener implements View.OnClickListener {

	final DataTableViewActivity activity;

	ViewEditClickListener(DataTableViewActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.startUpdate();
	}

}
