/*
 * Forwards a click on the view it is attached to into the update activity's save step.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

class SaveClickListener implements View.OnClickListener {

	final DataTableUpdateActivity activity;

	SaveClickListener(DataTableUpdateActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.save();
	}

}
