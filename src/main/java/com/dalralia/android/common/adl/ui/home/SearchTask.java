/*
 * Fetches the configured global-search-url with the URL-encoded query appended and keeps the
 * response body as a string. onResult then passes the query and that body to
 * SearchHelper.showResults, using the helper given as its argument.
 */
package com.dalralia.android.common.adl.ui.home;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.util.HttpRequests;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

class SearchTask extends SearchHelperTask {
    final SearchHelper searchHelper;
    private String query;
    private String result;
    public SearchTask(final SearchHelper _searchHelper, final String _query) {
        searchHelper = _searchHelper;
        query = _query;
    }

    public void runInBackground() throws IOException {
        String url =AdlApp.getInstance().getAppletStore().getValue("global-search-url");
        // An IOException from the request or the read propagates out of runInBackground.
        HttpEntity httpEntity = HttpRequests.get(url + URLEncoder.encode(query));
        result = EntityUtils.toString(httpEntity);
    }

    public void onResult(final SearchHelper searchHelper) {
        searchHelper.showResults(query, result);
    }
}
