/*
 * Dialog button listener that dismisses its dialog and then calls publishConfig on the
 * ConfigActions it was built with, ignoring which button fired it.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

class PublishConfigClickListener implements DialogInterface.OnClickListener {
  final ConfigActions configActions;
  
  PublishConfigClickListener(ConfigActions paramConfigActions) {
    configActions = paramConfigActions;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    configActions.publishConfig();
  }
}
