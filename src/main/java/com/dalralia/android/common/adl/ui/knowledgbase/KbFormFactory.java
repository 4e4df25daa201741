/*
 * Form plugin factory that ignores the screen and intent and returns a new AskQuestionForm on
 * every call.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import android.content.Intent;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.plugin.form.FormPlugin;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginFactory;

public class KbFormFactory implements FormPluginFactory {
    @Override
    public FormPlugin createForm(Screen screen, Intent intent) {
        return new AskQuestionForm();
    }
}
