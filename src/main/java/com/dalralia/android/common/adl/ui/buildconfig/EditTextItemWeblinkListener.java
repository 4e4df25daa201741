/*
 * Forwards each click to the text item activity's openWeblink; the view argument is not read, and
 * nothing else happens on click.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click handler that opens the first web link for the text item.
 */
class EditTextItemWeblinkListener implements View.OnClickListener {

        final EditTextItemActivity activity;

        EditTextItemWeblinkListener(EditTextItemActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View v) {
                activity.openWeblink();
        }

}
