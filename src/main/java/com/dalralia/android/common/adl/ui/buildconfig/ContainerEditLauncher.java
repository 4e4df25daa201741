/*
 * Handles clicks from the container views of a BuildConfigItemView by starting editor activities
 * for a result. Both handlers first enforce the same order: while a preselected container is still
 * empty, a click on any other container shows a toast and moves focus to that container instead.
 * Otherwise the whole configuration is passed as XML with the path of the container or item to
 * edit, and the result returns to activity under requestCode.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dalralia.android.common.config.Item;

class ContainerEditLauncher implements ConfigItemListener {

    final BuildConfigItemView outer;
    private final Activity activity;
    private final int requestCode;
    
    ContainerEditLauncher(final BuildConfigItemView outer,
                          final Activity activity, final int requestCode) {
        this.outer = outer;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /*
     * Opens the container editor, unless a preselected container
     * has to be populated first.
     */
    @Override
    public void onAddRequested(ConfigItemView itemView) {
        ConfigItemView preselected = outer.getPreselectedContainerView();
        // Clicks on a preselected container itself, or any click once no preselected container is
        // empty, go through.
        if (!itemView.getConfig().isPreselected() && (preselected != null)) {
            Toast.makeText(itemView.getContext(), "Please populate preselected container before continuing to others.", Toast.LENGTH_SHORT).show();
            preselected.requestFocus();
        } else {
            Intent intent = new Intent(itemView.getContext(),
                                       EditTextContainerActivity.class);
            intent.putExtra("title", itemView.getName());
            intent.putExtra("configXml", outer.config.toXmlString());
            intent.putExtra("containerPath", itemView.getContainerPath());
            // Adding always opens the editor as editable.
            intent.putExtra("editable", true);

            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onItemSelected(ConfigItemView itemView, Item item) {
        ConfigItemView preselected = outer.getPreselectedContainerView();
        if (!itemView.getConfig().isPreselected() && (preselected != null)) {
            Toast.makeText(itemView.getContext(), "Please populate preselected container before continuing to others.", Toast.LENGTH_SHORT).show();
            preselected.requestFocus();
        } else {
            Intent intent = new Intent(itemView.getContext(),
                                       EditTextItemActivity.class);
            intent.putExtra("title", item.getName());
            intent.putExtra("configXml", outer.config.toXmlString());
            intent.putExtra("itemPath", item.getPath());
            // Viewing an item follows the container view's editability, so a read-only view opens
            // a read-only editor.
            intent.putExtra("editable", itemView.isEditable());

            activity.startActivityForResult(intent, requestCode);
        }
    }

}
