package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click handler that saves and finishes the container screen.
 */
class EditContainerFirstListener implements View.OnClickListener {

        final EditContainerActivity activity;

        EditContainerFirstListener(EditContainerActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View view) {
                activity.saveAndFinish();
        }
}
