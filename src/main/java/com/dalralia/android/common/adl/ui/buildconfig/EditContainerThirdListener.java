package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click handler that opens the first web link on the container screen.
 */
class EditContainerThirdListener implements View.OnClickListener {

        final EditContainerActivity activity;

        EditContainerThirdListener(EditContainerActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View view) {
                activity.openWeblink();
        }
}
