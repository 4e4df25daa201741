/*
 * Dialog button handler that finishes the init activity it holds; the dialog and button index are
 * ignored.
 */
package com.dalralia.android.common.adl.ui.init;

import android.content.DialogInterface;

class InitActivityOkListener implements DialogInterface.OnClickListener {
	final InitActivity activity;
	InitActivityOkListener(InitActivity activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
