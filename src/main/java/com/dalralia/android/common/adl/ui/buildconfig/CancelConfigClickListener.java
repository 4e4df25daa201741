/*
 * Dialog button listener that only cancels its dialog; the ConfigActions it is given is stored but
 * never called here.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

class CancelConfigClickListener implements DialogInterface.OnClickListener {
  final ConfigActions configActions;
  
  CancelConfigClickListener(ConfigActions paramConfigActions) {
    configActions = paramConfigActions;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
