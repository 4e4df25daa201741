package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

import org.json.JSONObject;

/**
 * Responds to click events on a dynlist item's target arrows by
 * passing the item's target, if it has one, to the activity.
 */
class DynListTargetClickListener implements View.OnClickListener {
    final DynListActivity activity;
    private final JSONObject item;

    DynListTargetClickListener(DynListActivity activity, JSONObject item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // optJSONObject returns null when there is no target or it is not an object, so such
        // clicks do nothing.
        JSONObject target = item.optJSONObject("target");
        if (target != null) {
            activity.openTarget(target);
        }
    }
}
