/*
 * Forwards each click to the container activity's saveAndFinish, leaving both the save and the
 * closing of the screen to that method.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click handler that saves and finishes the container screen.
 */
class EditContainerSaveListener implements View.OnClickListener {

        final EditContainerActivity activity;

        EditContainerSaveListener(EditContainerActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View view) {
                activity.saveAndFinish();
        }
}
