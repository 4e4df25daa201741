/*
 * Builds the FormPlugin for a screen and the launching intent.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.content.Intent;

import com.dalralia.android.common.adl.Screen;

public interface FormPluginFactory {

    public FormPlugin createForm(Screen screen, Intent intent);
    
}
