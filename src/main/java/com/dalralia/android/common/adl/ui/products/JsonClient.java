/*
 * Fetches JSON from one configured service endpoint and caches responses in memory, keyed by the
 * full request URL. Each GET request puts the request type as the query parameter name and the
 * input object as its value, and adds the account and campaign read from the app's account
 * properties. Responses are normalised to a JSONArray and checked for a Failed status. When
 * caching is requested they are stored as soft-referenced entries, which evictExpired drops once
 * they expire or are collected. One lazily created instance is shared until reset.
 */
package com.dalralia.android.common.adl.ui.products;

import android.util.Log;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.util.HttpRequests;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonClient {
    private static JsonClient instance = null;
    private static final String TAG = JsonClient.class.getName();
    
    public static JsonClient getInstance() {
        // Creation is lazy and unsynchronized. After reset, the next call rebuilds the client from
        // the current properties with an empty cache.
        if (instance == null) {
            instance = new JsonClient();
        }
        return instance;
    }
    
    public static void reset() {
        instance = null;
    }

    private Map cache = new HashMap();
    private long expiryMillis;
    
    /**
     * Field initializers run before the constructor body, so this is already set when the check
     * below reads it.
     */
    private String serviceEndpoint = AdlApp.getInstance().getAppletStore().getProperty("serviceEndpoint");
    private String account;
    private String campaign;

    protected JsonClient() {
        if (serviceEndpoint == null || serviceEndpoint.equals("")) {
            throw new IllegalArgumentException("Applet missing serviceEndpoint property");
        }
        String expiryMinutes = AdlApp.getInstance().getAppletStore().getProperty("expiryMinutes");
        // The expiry defaults to 15 minutes when the property is absent or isn't an integer.
        int minutes = 15;
        if (expiryMinutes != null) {
            try {
                minutes = Integer.parseInt(expiryMinutes);
            } catch (NumberFormatException e) {
                minutes = 15;
            }
        }
        // Example: "30" gives 30 * 60 * 1000 = 1,800,000 ms.
        expiryMillis = minutes * 60 * 1000;
        account = AdlApp.getInstance().getAccount().getProperty("fmaccount");
        campaign = AdlApp.getInstance().getAccount().getProperty("fmapp");
    }
    
    public JSONArray fetchJson(String requestType, JSONObject input, boolean attemptCache) {
        JSONArray response;
        try {
            // This URL also serves as the cache key, so the same request type, input text, account
            // and campaign reuse one entry.
            String url =
                    serviceEndpoint
                    + "?" + URLEncoder.encode(requestType) + "=" + URLEncoder.encode(input.toString())
                    + "&account=" + URLEncoder.encode(account)
                    + "&campaign=" + URLEncoder.encode(campaign);
            Log.i(TAG, "JSON-Client: queueing request. \nURL=" + url
                    + " \n");
            // Stale entries are purged before the lookup, so an entry older than expiryMillis, or
            // one whose data was already collected, isn't returned here.
            evictExpired();
            CacheEntry entry = (CacheEntry) cache.get(url);
            // With attemptCache false the cache is neither read nor written, though eviction still
            // runs.
            if (attemptCache && entry != null) {
                SoftReference value = entry.getData();
                // If the collector clears the referent after eviction, this yields null and the
                // caller receives null without a refetch.
                response = value != null ? (JSONArray) value.get() : null;
                Log.i(TAG,  "JSON-Client: returning cached response. \n" + response);
            } else {
                String text = EntityUtils.toString(HttpRequests.get(url));
                Log.i(TAG, "JSON-Client: parsing response. \n" + text);
                // A lone object is wrapped into a one-element array, so callers can always index
                // position 0. Text that starts with anything else, including whitespace, is
                // rejected.
                if (text.startsWith("{")) {
                    response = listReturn(new JSONObject(text));
                } else if (text.startsWith("[")) {
                    response = new JSONArray(text);
                } else {
                    throw new IOException("JSON-Client: unexpected response: " + text);
                }
                // The status check comes before the cache write, so a Failed response is thrown
                // and never cached.
                checkStatus(response);
                if (attemptCache) {
                    // Writes lock the same monitor as the synchronized evictExpired, so a put
                    // can't interleave with its iteration.
                    synchronized (JsonClient.this) {
                        cache.put(url, new CacheEntry(response));
                    }
                }
            }
        } catch (Throwable t) {
            // Every failure, checked or not, leaves this method unwrapped. Callers can therefore
            // receive an IOException or JSONException that the signature doesn't declare.
            throw sneakyThrow(t);
        }
        
        return response;

    }

    private JSONArray listReturn(JSONObject containerKeyedArray) throws JSONException {
        // Setting index 0 on an empty array yields a one-element array holding the object.
        return new JSONArray().put(0, containerKeyedArray);
    }
    
    private void checkStatus(JSONArray response) throws IOException {
        // Only the first element is inspected. A STATUS of Failed, in any letter case, turns the
        // whole response into an IOException carrying DESCRIPTION. Empty arrays and non-object
        // first elements pass.
        if (response.length() > 0) {
            JSONObject first = response.optJSONObject(0);
            if (first != null) {
                String status = first.optString("STATUS");
                if (status != null && status.equalsIgnoreCase("Failed")) {
                    String message = first.optString("DESCRIPTION");
                    throw new IOException("JSON-Client: received error: " + message);
                }
            }
        }
    }

    private synchronized void evictExpired() {
        List expired = new ArrayList();
        // Example: with the 15-minute default, an entry stored at time T is dropped on the first
        // call after T + 900,000 ms.
        long expiredTimestamp = System.currentTimeMillis() - expiryMillis;
        // Keys are collected first and removed in a second pass, because removing from the map
        // outside its iterator while iterating would throw ConcurrentModificationException.
        for (Iterator pairs = cache.entrySet().iterator(); pairs.hasNext(); ) {
            Map.Entry entry = (Map.Entry) pairs.next();
            String key = (String) entry.getKey();
            CacheEntry value = (CacheEntry) entry.getValue();
            if (value.getData().get() == null || value.getTimestamp() < expiredTimestamp) {
                expired.add(key);
            }
        }
        for (Iterator keys = expired.iterator(); keys.hasNext(); ) {
            String key = (String) keys.next();
            cache.remove(key);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as it is. The
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }

}
