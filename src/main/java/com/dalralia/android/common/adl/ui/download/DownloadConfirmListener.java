/*
 * Handles the Download button of the confirmation dialog by dismissing the dialog and then
 * starting the download through the activity's startDownload.
 */
package com.dalralia.android.common.adl.ui.download;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
  final DownloadFileActivity activity;

  DownloadConfirmListener(DownloadFileActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    activity.startDownload();
  }
}
