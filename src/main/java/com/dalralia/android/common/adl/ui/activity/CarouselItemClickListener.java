package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Screen;

/**
 * Responds to click events from a carousel.  This finds the
 * corresponding Screen in the carousel's adapter for the clicked
 * index, and tells the parent activity to launch the screen.
 */
class CarouselItemClickListener implements AdapterView.OnItemClickListener {
    final CarouselAdlScreenActivity activity;

    CarouselItemClickListener(CarouselAdlScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();        
        // The position indexes the adapter's current, possibly filtered, list.
        Screen screen = (Screen) adapter.getItem(position);
        activity.launchAdl(screen);
    }
}
