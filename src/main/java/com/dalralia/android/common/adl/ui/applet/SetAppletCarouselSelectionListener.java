/*
 * Shows the title of the carousel entry under the selection each time the selection moves.
 */
package com.dalralia.android.common.adl.ui.applet;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles the selection of a carousel menu icon.
 */
class SetAppletCarouselSelectionListener
        implements AdapterView.OnItemSelectedListener {

    final SetAppletCarouselActivity activity;

    SetAppletCarouselSelectionListener(SetAppletCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        AppletEntry obj = (AppletEntry) parent.getAdapter().getItem(position);
        activity.showTitle(obj);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        // Passes null when nothing is selected, so showTitle must accept a missing entry.
        activity.showTitle(null);
    }
}
