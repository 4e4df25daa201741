/*
 * Gives each of the four Callback methods an empty body, so a subclass overrides only the calls it
 * needs.
 */
package com.dalralia.android.common.callback;

// Callback implementation whose methods do nothing
public class CallbackAdapter implements Callback {

    @Override
    public void onSelected(String s) {
    }

    @Override
    public void onCancelled(String s) {
    }

    @Override
    public void onResult(String key, String value) {
    }

    @Override
    public void onFinished() {
    }
}
