/*
 * Forwards each click to the text item activity's openWeblink2; the view argument is not read, and
 * nothing else happens on click.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click handler that opens the second web link for the text item.
 */
class EditTextItemWeblink2Listener implements View.OnClickListener {

        final EditTextItemActivity activity;

        EditTextItemWeblink2Listener(EditTextItemActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View v) {
        activity.openWeblink2();
        }

}
