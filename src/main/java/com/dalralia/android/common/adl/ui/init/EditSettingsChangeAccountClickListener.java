/*
 * Holds the settings activity and, on click, has it open home with the "changeAccount" extra and
 * close itself.
 */
package com.dalralia.android.common.adl.ui.init;

import android.view.View;

class EditSettingsChangeAccountClickListener implements View.OnClickListener {
	final EditSettingsActivity activity;
	EditSettingsChangeAccountClickListener(EditSettingsActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.openHomeChangeAccount();
	}
}
