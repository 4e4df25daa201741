/*
 * Forwards each click to the edit config activity's openPowerPicker; the listener keeps the
 * activity reference for as long as the view holds the listener.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Click handler that opens the power picker on the edit config screen.
 */
class EditConfigPowerButtonListener implements View.OnClickListener {

        final EditConfigActivity activity;

        EditConfigPowerButtonListener(EditConfigActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View v) {
                activity.openPowerPicker();
        }

}
