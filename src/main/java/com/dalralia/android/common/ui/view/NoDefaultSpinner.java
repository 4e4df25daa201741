/*
 * Spinner that starts with no item selected. setAdapter wraps the adapter in a
 * SpinnerAdapterProxy, which draws the prompt for negative positions, then reflectively forces
 * AdapterView's selection indices to -1 so the spinner shows that prompt instead of the first
 * item.
 */
package com.dalralia.android.common.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NoDefaultSpinner extends Spinner {

    public NoDefaultSpinner(Context context) {
        super(context);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NoDefaultSpinner(Context context, int mode) {
        super(context, mode);
    }
    
    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(this.wrapAdapter(adapter));
        // force item initial selection state
        try {
            // Runs after super.setAdapter so that -1 overwrites any position chosen there; if
            // either hidden method can't be found or called, the failure is rethrown as a
            // RuntimeException.
            Method method = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            method.setAccessible(true);
            method.invoke(this, -1);
            method = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            method.setAccessible(true);
            method.invoke(this, -1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    protected SpinnerAdapter wrapAdapter(SpinnerAdapter adapter) {
        if (adapter == null) {
            return null;
        }
        // The proxy implements only SpinnerAdapter, so it is not an instance of the adapter's
        // class or of its other interfaces; a null adapter passes through unwrapped.
        return (SpinnerAdapter) Proxy.newProxyInstance(adapter.getClass().getClassLoader(), new Class[] { SpinnerAdapter.class }, new SpinnerAdapterProxy(this, adapter));
    }
    
}
