/*
 * Callback for a node whose state changed after an action.
 */
package com.dalralia.android.common.adl.ui.drupal;

public interface NodeChangeListener {
    public void onNodeChanged(DrupalNode node);
}
