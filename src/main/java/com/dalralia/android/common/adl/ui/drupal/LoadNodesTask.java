/*
 * Loads Drupal nodes through a DrupalNodeRepository built from the screen config, then hands them
 * to a DrupalNodeListActivity. runInBackground stores the list in a field and deliverResult reads
 * that field, so runInBackground must run first. On success the adapter gets the nodes and the
 * search bar is refreshed; on error only a message is shown.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.app.Activity;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.List;

class LoadNodesTask extends AdlTask {
    private Screen config;
    private String url;
    private String query;
    private List nodes;
    private boolean forceReload;

    public LoadNodesTask(Screen config, String url, String query, boolean forceReload) {
        this.config = config;
        this.url = url;
        this.query = query;
        this.forceReload = forceReload;
    }

    public void runInBackground() {
        DrupalNodeRepository repository = new DrupalNodeRepository(config);
        nodes = repository.loadNodes(url, query, forceReload);
    }

    public void deliverResult(final Activity activity) {
        // The cast throws ClassCastException if the task is delivered to any other activity type.
        final DrupalNodeListActivity nodeListActivity = (DrupalNodeListActivity) activity;
        if (getError() == null) {
            nodeListActivity.adapter.setAllNodes(nodes);
            nodeListActivity.updateSearchBar();
            // Runs after setAllNodes, so it sees the filtered and sorted list.
            nodeListActivity.skipIfSingle();
        } else {
            nodeListActivity.showError(ErrorMessages.getMessage(getError()));
        }
    }
}
