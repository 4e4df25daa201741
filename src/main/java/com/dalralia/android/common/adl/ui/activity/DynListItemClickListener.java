package com.dalralia.android.common.adl.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

/**
 * Responds to click events from a dynlist by passing the clicked
 * item from the activity's adapter to the activity.
 */
class DynListItemClickListener implements AdapterView.OnItemClickListener {
    final DynListActivity activity;

    DynListItemClickListener(DynListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The items include header entries, but headers are disabled in the adapter, so clicks
        // should come only from list items.
        JSONObject item = (JSONObject) activity.adapter.getItem(position);
        Log.i("xxx", "clicked: " + item);
        activity.openTargetFrom(item);
    }
}
