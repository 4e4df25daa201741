package com.dalralia.android.common.adl.ui;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads settings from the assets directory.
 */
public class AssetProperties {
    private Properties properties;

    public AssetProperties(Context context) throws IOException {
        // Load up our settings from info.properties
        AssetManager assets = context.getAssets();
        // Throws IOException if info.properties is absent from assets, so construction fails
        // instead of producing an empty set.
        InputStream is = assets.open("info.properties");
        try {
            properties = new Properties();
            properties.load(is);
        } finally {
            // The stream is closed even when load fails; close errors are swallowed so the load
            // error, if any, propagates.
            try {
                is.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    /**
     * Returns the value with the specified name or null if there is no such value.
     */
    public String get(String name) {
        return properties.getProperty(name);
    }

    public String getValue(String name) { return get(name); }
}
