/*
 * Forwards each click to the container activity's openWeblink; like its second-link sibling, it
 * holds only the activity reference.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click handler that opens the first web link on the container screen.
 */
class EditContainerWeblinkListener implements View.OnClickListener {

        final EditContainerActivity activity;

        EditContainerWeblinkListener(EditContainerActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View view) {
                activity.openWeblink();
        }
}
