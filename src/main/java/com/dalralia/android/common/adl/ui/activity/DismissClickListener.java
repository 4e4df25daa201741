/*
 * Ok button of the error dialog: it closes the dialog and leaves the delegate's stored error
 * message as it is.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final ActivityDelegate delegate;
	DismissClickListener(ActivityDelegate delegate) {
		this.delegate = delegate;
	}
	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		dialogInterface.dismiss();
	}
}
