package com.dalralia.android.common.adl.ui.activity;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;

/**
 * Responds to click events on an ADL list's items, invoking the
 * view controller on each one.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
    final ListAdlScreenActivity activity;

    ListItemClickListener(ListAdlScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            Adapter adapter = parent.getAdapter();
            // The adapter holds ScreenTarget wrappers, not Screen objects.
            Screen screen =
                ((ScreenTarget) adapter.getItem(position)).getScreen();

            // Don't launch web screens that have an empty url.
            if (! screen.getType().equals("web") ||
                    ! screen.getUrl().equals("")) {
                AdlApp.getInstance().getViewController().startScreen(activity, screen);
            }
        } catch (Exception e) {
            activity.delegate.showError(e);
        }
    }
}
