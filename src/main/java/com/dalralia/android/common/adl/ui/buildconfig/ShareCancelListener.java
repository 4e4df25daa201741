/*
 * Click handler for the share dialog's cancel button. It ignores which button fired it and cancels
 * the dialog handed to onClick, not one held by the stored controller.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.DialogInterface;

/**
 * Closes the share dialog without publishing.
 */
class ShareCancelListener implements DialogInterface.OnClickListener
{
  final ConfigActions controller;

  ShareCancelListener(ConfigActions controller)
  {
    this.controller = controller;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton)
  {
    // cancel() also fires any cancel listener set on the dialog.
    dialog.cancel();
  }

}
