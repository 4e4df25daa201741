/*
 * Handles Yes on the share dialog. If the shared repository already holds a config with the
 * selected name, the overwrite dialog asks for confirmation first; otherwise the config is
 * published directly.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

class ShareConfirmListener implements DialogInterface.OnClickListener
{
  final ConfigActions controller;

  ShareConfirmListener(ConfigActions controller)
  {
    this.controller = controller;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton)
  {
    boolean overwrite = controller.getConfigRepository().findConfig(controller.selectedConfigName) != null;
    if (overwrite) {
      controller.activity.showDialog(ConfigActions.OVERWRITE_DIALOG);
    } else {
      controller.publishConfig();
    }
  }

}
