/*
 * Forwards a click into the view activity's delete confirmation step rather than deleting
 * directly.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.view.View;

class ViewDeleteClickListener implements View.OnClickListener {

	final DataTableViewActivity activity;

	ViewDeleteClickListener(DataTableViewActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.confirmDelete();
	}

}
