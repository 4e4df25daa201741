/*
 * Checked exception whose only content is the message passed to its constructor.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
