/*
 * Runs a global search and shows its results. search wraps the query in a SearchTask and passes it
 * to startTask. startTask hands the task and a wait message to the wrapped activity's showNotice.
 * When the task succeeds it calls showResults with the raw response body. showResults then starts
 * a web, RSS or auto-form activity, chosen by the global-search-return-type setting.
 */
package com.dalralia.android.common.adl.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.adl.ui.activity.AdlTabActivity;
import com.dalralia.android.common.adl.ui.autoform.AutoFormActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;

import java.net.URLEncoder;

public class SearchHelper {
    /**
     * Also used by SearchHelperTask when it logs errors.
     */
    static final String TAG = SearchHelper.class.getName();
    private Activity activity;

    public SearchHelper(final Activity _activity) {
        activity = _activity;
    }

    /**
     * The query is passed raw; SearchTask URL-encodes it.
     */
    public void search(final String query) {
        SearchTask task = new SearchTask(this, query);
        String waitMessage = "Searching";

        startTask(task, waitMessage);
    }

    /**
     * Shows the search results in the view selected by the global-search-return-type setting.
     *
     * @param query The search query.
     * @param results The fetched results.
     */
    void showResults(final String query, final String results) {
        String returnType = AdlApp.getInstance().getAppletStore().getValue("global-search-return-type");
        // A missing setting means rss, and the comparisons below ignore case.
        if (returnType == null) returnType="rss";

        if (returnType.equalsIgnoreCase("web")) {
            String baseUrl = AdlApp.getInstance().getAppletStore().getValue("global-search-url");
            // Rebuilds the URL that SearchTask fetched. The single-argument encode uses the
            // platform default charset, so a query of "red car" is appended as "red+car".
            String url = baseUrl + URLEncoder.encode(query);

            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("title", "Results");
            // The fetched body is passed as HTML, with the full query URL as both the page URL and
            // the base URL.
            intent.putExtra("html", results);
            intent.putExtra("url", url);
            intent.putExtra("baseUrl", url);
            activity.startActivity(intent);
        } else if (returnType.equalsIgnoreCase("rss")) {
            Intent intent = new Intent(activity, RssFeedListActivity.class);
            intent.putExtra("title", "Results");
            // The raw response is handed over as RSS feed data.
            intent.putExtra("feedData", results);
            intent.putExtra("rssType", "rss");
            activity.startActivity(intent);
        } else if (returnType.equalsIgnoreCase("autoform")) {
            Intent intent = new Intent(activity, AutoFormActivity.class);
            intent.putExtra("title", "Results");
            intent.putExtra("formXml", results);
            activity.startActivity(intent);
        } else {
            // An unknown type is only logged and no activity opens.
            Log.w(TAG, "Unknown global-search-return-type value: " + returnType);
        }
    }

    /**
     * Starts the task from the wrapped activity.
     *
     * @param task The task to start.
     * @param waitMessage The message shown while the task runs.
     */
    public void startTask(final SearchHelperTask task, final String waitMessage) {
        // Each supported activity type has its own showNotice, so each is cast separately. Any
        // other activity makes startTask throw IllegalStateException.
        if (activity instanceof AdlActivity) {
            ((AdlActivity) activity).showNotice(task, waitMessage);
        } else if (activity instanceof AdlListActivity) {
            ((AdlListActivity) activity).showNotice(task, waitMessage);
        } else if (activity instanceof AdlTabActivity) {
            ((AdlTabActivity) activity).showNotice(task, waitMessage);
        } else {
            throw new IllegalStateException("Cannot start task from activity " + activity);
        }
    }
}
