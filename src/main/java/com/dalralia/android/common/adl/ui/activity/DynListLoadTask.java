package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.FileCache;
import com.dalralia.android.common.util.HttpRequests;
import com.dalralia.android.common.util.ResponseCache;

import java.net.URLEncoder;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Loads a dynlist's JSON definition in a background thread, from the
 * cache if allowed or else from the server.
 */
class DynListLoadTask extends AdlTask {
    private String url;
    private boolean useCache;
    private boolean tablet;

    private JSONObject result;


    public DynListLoadTask(String url, boolean useCache, boolean tablet) {
        this.url = url;
        this.useCache = useCache;
        this.tablet = tablet;
    }

    @Override
    public void runInBackground() {
        try {
            // Load the item from the cache if possible.
            ResponseCache cache = (ResponseCache) FileCache.getCache("dynlist");
            byte[] content = null;

            if (useCache) {
                content = cache.lookup(url);
            }

            // If there isn't anything in the cache, try to fetch something
            // from upstream.
            boolean remote = false;
            // Reached when the cache is bypassed or has no entry for url.
            if (content == null) {
                remote = true;
                String acc = AdlApp.getInstance().getAccount().getValue("fmaccount");
                String app = AdlApp.getInstance().getAccount().getValue("fmapp");
                String applet =
                    AdlApp.getInstance().getAppDataUnchecked().getApplet() != null ?
                            AdlApp.getInstance().getAppDataUnchecked().getApplet().getName() : "";
                String email = AdlApp.getInstance().getPrefs().getValue("email", null);
                String mobile = AdlApp.getInstance().getPrefs().getValue("mobile", null);

                // Built like the upload lookup URL but without an id; acc and app are not
                // null-guarded.
                String fullUrl = url + (url.contains("?") ? '&' : '?');
                fullUrl += "account=" + URLEncoder.encode(acc);
                fullUrl += "&app=" + URLEncoder.encode(app);
                fullUrl += "&applet=" + URLEncoder.encode(((applet == null) ? "" : applet));
                fullUrl += "&mobile=" + URLEncoder.encode(((mobile == null) ? "" : mobile));
                fullUrl += "&email=" + URLEncoder.encode(((email == null) ? "" : email));
                fullUrl += "&device_type=android";
                fullUrl += "&is_tablet=" + (tablet ? "1" : "0");

                content = EntityUtils.toByteArray(HttpRequests.fetchEntity(fullUrl));

            }

            // Parse the content into an object.
            String json = new String(content, "UTF-8");
            result = new JSONObject(json);

            // Store the content in the cache if it wasn't already there,
            // unless the response says not to.
            if (remote && result.optBoolean("cacheable", true)) {
                cache.put(url, content);
            }
        } catch (Throwable t) {
            // Checked exceptions escape undeclared and are recorded by AdlTaskRunner as the task's
            // error.
            throw rethrow(t);
        }
    }

    @Override
    public void deliverResult(Activity activity) {
        DynListActivity dynListActivity = (DynListActivity) activity;
        if (getError() == null) {
            try {
                // applyData can throw JSONException on malformed data; it is shown as an error here,
                // not through getError.
                dynListActivity.showContent();
                dynListActivity.applyData(result);
            } catch (Exception e) {
                String message = ErrorMessages.getMessage(e);
                dynListActivity.showError(message);
            }
        } else {
            String message = ErrorMessages.getMessage(getError());
            dynListActivity.showError(message);
        }
    }

    /**
     * Rethrows the given throwable unchanged, even if it is a checked
     * exception that isn't declared by the caller.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
