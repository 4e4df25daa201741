package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click listener for the edit config screen.
 */
class EditConfigClickListener implements View.OnClickListener {

	final EditConfigActivity activity;

	/**
	 * Constructor
	 */
	EditConfigClickListener(EditConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Every click opens the add options, whichever view was clicked.
		activity.openAddOptions();
	}
}
