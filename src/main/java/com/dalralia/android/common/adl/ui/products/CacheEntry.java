/*
 * Holds one cached JSON response behind a soft reference, so the garbage collector may reclaim it
 * under memory pressure, along with the wall-clock time it was stored.
 */
package com.dalralia.android.common.adl.ui.products;

import java.lang.ref.SoftReference;

import org.json.JSONArray;

class CacheEntry {

    private SoftReference data;
    private long timestamp;
    
    public CacheEntry(JSONArray data) {
        this.data = new SoftReference(data);
        timestamp = System.currentTimeMillis();
    }

    public SoftReference getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
