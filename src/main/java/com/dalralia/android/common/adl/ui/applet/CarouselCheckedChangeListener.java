/*
 * Filters the carousel adapter to one applet ID when the button this listener is attached to
 * becomes checked. Unchecking does nothing, so the filter changes only when a button becomes
 * checked.
 */
package com.dalralia.android.common.adl.ui.applet;

import android.widget.CompoundButton;

class CarouselCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final SetAppletCarouselActivity activity;
    private final String appletId;

    CarouselCheckedChangeListener(SetAppletCarouselActivity activity, String appletId) {
        this.activity = activity;
        this.appletId = appletId;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.adapter.setFilter(appletId);
        }
    }
}
