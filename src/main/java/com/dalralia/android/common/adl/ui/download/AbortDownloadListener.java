/*
 * Handles the Abort button of the download confirmation dialog by cancelling the dialog and then
 * finishing the owning download activity.
 */
package com.dalralia.android.common.adl.ui.download;

import android.content.DialogInterface;

class AbortDownloadListener implements DialogInterface.OnClickListener {
  final DownloadFileActivity activity;

  AbortDownloadListener(DownloadFileActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
    activity.finish();
  }
}
