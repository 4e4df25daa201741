/*
 * Creates the community post form for the form plugin framework; each call returns a fresh
 * CommunityPostForm and ignores the screen and intent.
 */
package com.dalralia.android.common.adl.ui.community;

import android.content.Intent;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.plugin.form.FormPlugin;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginFactory;

public class CommunityPostFormFactory implements FormPluginFactory {
  @Override
  public FormPlugin createForm(Screen screen, Intent intent) {
    return new CommunityPostForm();
  }
}
