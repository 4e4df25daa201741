/*
 * Invocation handler behind NoDefaultSpinner's adapter proxy. Every call is forwarded to the
 * wrapped adapter except getView with a negative position, which returns a freshly inflated simple
 * spinner item showing the spinner's prompt.
 */
package com.dalralia.android.common.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SpinnerAdapterProxy implements InvocationHandler {
    
    final NoDefaultSpinner spinner;
    
    protected SpinnerAdapter adapter;

    protected Method getViewMethod;

    protected SpinnerAdapterProxy(NoDefaultSpinner spinner, SpinnerAdapter adapter) {
        this.spinner = spinner;
        this.adapter = adapter;
        try {
            // Looked up once so that invoke can recognize getView by Method equality; a failed
            // lookup aborts construction.
            this.getViewMethod = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            // The method test comes first, so args, which is null for no-argument calls such as
            // getCount, is only indexed for getView.
            if (method.equals(getViewMethod) && ((Integer) args[0]) < 0) {
                return this.getSpinnerView((Integer) args[0], (View) args[1], (ViewGroup) args[2]);
            } else {
                return method.invoke(adapter, args);
            }
        } catch (InvocationTargetException e) {
            // Unwraps the adapter's own exception so callers see it unchanged; other reflection
            // failures become a RuntimeException.
            throw e.getTargetException();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected View getSpinnerView(int position, View convertView, ViewGroup parent) {
        View view;
        if (position < 0) {
            LayoutInflater inflater = (LayoutInflater) this.spinner.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is ignored here, and a new prompt view is inflated each time.
            TextView text = (TextView) inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            text.setText(this.spinner.getPrompt());
            view = text;
        } else {
            view = this.adapter.getView(position, convertView, parent);
        }
        return view;
    }
    
}
