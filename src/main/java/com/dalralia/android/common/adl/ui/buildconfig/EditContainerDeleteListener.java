/*
 * Forwards each click to the container activity's deleteItem; what gets deleted, and whether the
 * user confirms, is up to that activity.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click handler that deletes the item on the container screen.
 */
class EditContainerDeleteListener implements View.OnClickListener {

        final EditContainerActivity activity;

        EditContainerDeleteListener(EditContainerActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View view) {
                activity.deleteItem();
        }
}
