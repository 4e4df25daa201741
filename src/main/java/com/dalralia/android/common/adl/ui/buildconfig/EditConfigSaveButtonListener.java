/*
 * Forwards each click to the edit config activity's promptSave, so the whole save flow is decided
 * by the activity and not here.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click handler that asks the edit config screen to start the save prompt.
 */
class EditConfigSaveButtonListener implements View.OnClickListener {
        final EditConfigActivity activity;

        EditConfigSaveButtonListener(EditConfigActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View v) {
                activity.promptSave();
        }
}
