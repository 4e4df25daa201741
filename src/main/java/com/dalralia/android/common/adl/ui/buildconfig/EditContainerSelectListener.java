/*
 * Forwards each click to the container activity's startItemPicker; one listener object is tied to
 * one activity through its final field.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click handler that starts the item picker from the container screen.
 */
class EditContainerSelectListener implements View.OnClickListener {

        final EditContainerActivity activity;

        EditContainerSelectListener(EditContainerActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View view) {
                activity.startItemPicker();
        }
}
