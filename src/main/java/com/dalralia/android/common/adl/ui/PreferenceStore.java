package com.dalralia.android.common.adl.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Provides access to the shared preferences.
 */
public class PreferenceStore {
    /**
     * Every value, numbers and booleans included, is stored as a string and parsed on read.
     */
    private SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Gets the specified preference value as a string.
     * @param name Name of the preference
     * @param defaultValue Value to return if not found
     * @return The value or the default if no setting was found.
     */
    public String getString(String name, String defaultValue) {
        return preferences.getString(name, defaultValue);
    }

    public String getValue(String name, String defaultValue) { return getString(name, defaultValue); }

    /**
     * Gets the specified preference value as a long.
     * @param name Name of the preference
     * @param defaultValue Value to return if not found or invalid
     * @return The preference value as a long.
     */
    public long getLong(String name, long defaultValue) {
        // Reading as a string means a value stored by SharedPreferences as another type would
        // throw ClassCastException here.
        String value = preferences.getString(name, null);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException error) {
                // Return the default value
            }
        } 
        return defaultValue;
    }

    /**
     * Gets the specified preference value as an boolean.
     * @param name Name of the preference
     * @param defaultValue Value to return if not found
     * @return The preference value as an boolean.
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        String value = preferences.getString(name, null);
        if (value != null) {
            // Only "1" or a case-insensitive "true" is true; any other present value, e.g. "yes",
            // is false, not the default.
            return value.equals("1") || value.equalsIgnoreCase("true");
        } else {
            return defaultValue;
        }
    }
    
    /**
     * Gets the specified preference value as a double.
     * @param name Name of the preference
     * @param defaultValue Value to return if not found or invalid
     * @return The preference value as a double.
     */
    public double getDouble(String name, double defaultValue) {
        String value = preferences.getString(name, null);
        if (value != null) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException error) {
                // Return the default value
            }
        }
        return defaultValue;
    }
    
    /**
     * Puts the specified preference value into the shared prefs.
     * @param name Name of the preference
     * @param value Value to place in the prefs; null removes the preference
     */
    public void putString(String name, String value) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        if (value != null) {
            preferencesEditor.putString(name, value);
        } else {
            // A null value removes the key, so a later get returns the caller's default.
            preferencesEditor.remove(name);
        }
        // commit writes synchronously, so the value is on disk when this returns.
        preferencesEditor.commit();
    }

    /**
     * Puts the specified preference value into the shared prefs.
     * @param name Name of the preference
     * @param value Value to place in the prefs
     */
    public void putLong(String name, long value) {
        putString(name, Long.toString(value));
    }

    /**
     * Puts the specified preference value into the shared prefs.
     * @param name Name of the preference
     * @param value Value to place in the prefs
     */
    public void putInt(String name, int value) {
        putString(name, Integer.toString(value));
    }
    
    /**
     * Puts the specified preference value into the shared prefs.
     * @param name Name of the preference
     * @param value Value to place in the prefs
     */
    public void putBoolean(String name, boolean value) {
        // Written as "1"/"0", which getBoolean reads back as true/false.
        putString(name, value ? "1" : "0");
    }

    /** 
     * Puts the specified preference value into the shared prefs.
     * @param name Name of the preference
     * @param value Value to place in the prefs
     */
    public void putDouble(String name, double value) {
        putString(name, Double.toString(value));
    }

    /**
     * Returns a set of all keys.
     */
    public Set<String> getAllKeys() {
        return preferences.getAll().keySet();
    }
}
