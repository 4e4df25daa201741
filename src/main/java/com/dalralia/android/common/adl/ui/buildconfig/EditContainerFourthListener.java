package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click handler that opens the second web link on the container screen.
 */
class EditContainerFourthListener implements View.OnClickListener {

        final EditContainerActivity activity;

        EditContainerFourthListener(EditContainerActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View view) {
                activity.openWeblink2();
        }
}
