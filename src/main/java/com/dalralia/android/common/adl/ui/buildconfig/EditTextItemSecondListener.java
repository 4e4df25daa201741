package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click handler that deletes the text item.
 */
class EditTextItemSecondListener implements View.OnClickListener {

        final EditTextItemActivity activity;

        EditTextItemSecondListener(EditTextItemActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View v) {
                activity.deleteItem();
        }

}
