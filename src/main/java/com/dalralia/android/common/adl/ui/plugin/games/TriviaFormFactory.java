/*
 * Supplies the trivia form plugin by creating a new TriviaForm for each request from the given
 * screen properties and intent.
 */
package com.dalralia.android.common.adl.ui.plugin.games;

import android.content.Intent;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.plugin.form.FormPlugin;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginFactory;

public class TriviaFormFactory implements FormPluginFactory
{

    @Override
    public FormPlugin createForm(Screen props, Intent intent)
    {
        return new TriviaForm(props, intent);
    }

}
