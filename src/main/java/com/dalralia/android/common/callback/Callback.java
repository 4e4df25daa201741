/*
 * Four listener methods; extend CallbackAdapter to implement only some of them.
 */
package com.dalralia.android.common.callback;

public interface Callback {

    void onSelected(String s);

    void onCancelled(String s);

    public void onResult(String key, String value);

    void onFinished();
}
