package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;

/**
 * Responds to click events on the icons within a grid.  Calls the
 * view controller to start the screen associated with the icon.
 */
class GridItemClickListener implements View.OnClickListener {
    final GridAdlScreenActivity activity;
    private final Screen item;

    GridItemClickListener(GridAdlScreenActivity activity, Screen item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        try {
            AdlApp.getInstance().getViewController().startScreen(activity, item);
        } catch (Exception e) {
            // Failures to start the screen are shown to the user and do not reach the click
            // dispatcher.
            activity.delegate.showError(e);
        }
    }
}
