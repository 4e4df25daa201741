/*
 * Keeps parsed applet selector configurations in memory, on top of a file cache of raw selector
 * responses. initialize registers that file cache under the name "appletSelectors", which load
 * later looks up, so initialize must run first. On a miss, load reads the bytes for the ID,
 * decodes them as UTF-8, parses them and stores the result. Soft references let the runtime
 * reclaim a configuration under memory pressure, and the next load then parses it again.
 */
package com.dalralia.android.common.adl.ui.applet;

import android.content.Context;

import com.dalralia.android.common.util.FileCache;
import com.dalralia.android.common.util.ResponseCache;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Cache of the available applet selectors.
 */
public class AppletConfigCache {

    private static AppletConfigCache instance;

    /**
     * Map of soft references to cached applet selectors.
     * Keyed by applet ID.
     */
    private Map cache;

    public AppletConfigCache() {
        cache = new HashMap();
    }

    public static void initialize(Context context) {
        File cacheDir = context.getCacheDir();

        FileCache.register(new ResponseCache(
            "appletSelectors",
            cacheDir,
            -1L,
            -1L,
            context,
            -1L));
    }

    /**
     * Created on first call and then shared; reset drops it, so the next call starts with an empty
     * map.
     */
    public static AppletConfigCache getInstance() {
        if (instance == null) {
            instance = new AppletConfigCache();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public AppletConfig getCached(String id) {
        SoftReference<AppletConfig> ref =
            (SoftReference<AppletConfig>) cache.get(id);
        // Null both when the ID was never loaded and when its referent has been reclaimed.
        return ref != null ? (AppletConfig) ref.get() : null;
    }

    /**
     * Looks up a selector from the file cache, parses the XML,
     * and caches the result.
     */
    public AppletConfig load(String id)
            throws IOException, ParserConfigurationException, SAXException {
        AppletConfig config = getCached(id);

        if (config == null) {
            ResponseCache cache = (ResponseCache)
                FileCache.getCache("appletSelectors");
            byte[] response = cache.get(id);

            config = AppletConfigParser.parse(new String(response, "UTF-8"));
            this.cache.put(id, new SoftReference(config));
        }

        return config;
    }
}
