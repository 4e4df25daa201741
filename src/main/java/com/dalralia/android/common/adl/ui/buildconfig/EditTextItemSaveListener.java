/*
 * Forwards each click to the text item activity's save method, with no check of the clicked view.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click handler that saves the text item.
 */
class EditTextItemSaveListener implements View.OnClickListener {

        final EditTextItemActivity activity;

        EditTextItemSaveListener(EditTextItemActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View v) {
                activity.save();
        }

}
