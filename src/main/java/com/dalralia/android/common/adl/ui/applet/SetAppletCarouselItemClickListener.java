package com.dalralia.android.common.adl.ui.applet;

import android.view.View;
import android.widget.AdapterView;

/**
 * Handles the clicking on a carousel menu icon.
 */
class SetAppletCarouselItemClickListener
        implements AdapterView.OnItemClickListener {

    final SetAppletCarouselActivity activity;

    SetAppletCarouselItemClickListener(SetAppletCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Determine what menu item was clicked and take the
        // appropriate action.
        AppletEntry obj = (AppletEntry) parent.getAdapter().getItem(position);
        // Click handling is left entirely to the activity.
        activity.openApplet(obj);
    }
}
