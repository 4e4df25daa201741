package com.dalralia.android.common.adl.ui.activity;

import android.widget.CompoundButton;

/**
 * Responds to checked status events from a set of radio buttons used
 * to filter the contents of a carousel.  Each radio button has an
 * associated string, and this command instructs the adapter to use
 * that value as a filter.
 */
class CarouselFilterCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CarouselAdlScreenActivity activity;

    /** The filter value associated with the radio button. */
    private final String filterName;

    CarouselFilterCheckListener(CarouselAdlScreenActivity activity, String filterName) {
        this.activity = activity;
        // For example "All" shows every visible screen; any other word is matched against each
        // screen's filters.
        this.filterName = filterName;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        // Unchecking is ignored, because in a radio group the newly checked button delivers the
        // change.
        if (checked) {
            activity.adapter.setFilter(filterName);
        }
    }
}
