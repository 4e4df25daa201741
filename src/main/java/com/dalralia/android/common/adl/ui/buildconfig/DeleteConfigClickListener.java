/*
 * Dialog button listener that dismisses its dialog first and then asks the shared ConfigActions to
 * delete the config, whichever button index fired it.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

class DeleteConfigClickListener implements DialogInterface.OnClickListener {
  final ConfigActions configActions;
  
  DeleteConfigClickListener(ConfigActions paramConfigActions) {
    configActions = paramConfigActions;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    configActions.deleteConfig();
  }
}
