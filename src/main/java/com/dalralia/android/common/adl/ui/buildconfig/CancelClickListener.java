/*
 * A dialog button listener that cancels whichever dialog delivered the click.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

/** 
 * Cancels the dialog when clicked. 
 */
class CancelClickListener implements DialogInterface.OnClickListener {
	final ConfigActions view;

	CancelClickListener(ConfigActions mainActivity) { this.view = mainActivity; }

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Cancelling, rather than dismissing, also runs any cancel listener set on the dialog.
		dialog.cancel();
	}
}
