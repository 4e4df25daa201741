/*
 * Forwards a click on the view it is attached to into the update activity's cancel step.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

	final DataTableUpdateActivity activity;

	CancelClickListener(DataTableUpdateActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.cancel();
	}

}
