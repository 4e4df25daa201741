/*
 * Forwards each click to the text item activity's deleteItem; the clicked view is not read, so any
 * button using it deletes.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click handler that deletes the text item.
 */
class EditTextItemDeleteListener implements View.OnClickListener {

        final EditTextItemActivity activity;

        EditTextItemDeleteListener(EditTextItemActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View v) {
                activity.deleteItem();
        }

}
