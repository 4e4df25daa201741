package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Screen;

/**
 * Responds to selection events from a carousel.  Changes the contents of
 * the carousel activity's title bar when an item becomes selected.
 */
class CarouselItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final CarouselAdlScreenActivity activity;

    CarouselItemSelectedListener(CarouselAdlScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        Screen screen = (Screen) adapter.getItem(position);
        // Null is passed when nothing is selected, so setTitleText has to accept null.
        activity.setTitleText(screen);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        activity.setTitleText(null);
    }
}
