/*
 * Adapts a DrupalNodeListActivity to NodeChangeListener, forwarding each changed node to the
 * activity's updateNode.
 */
package com.dalralia.android.common.adl.ui.drupal;

class ActivityNodeListener implements NodeChangeListener {
    final DrupalNodeListActivity activity;
    ActivityNodeListener(DrupalNodeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNodeChanged(DrupalNode node) {
        activity.updateNode(node);
    }
}
