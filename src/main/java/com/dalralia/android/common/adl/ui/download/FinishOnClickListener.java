/*
 * Handles the No button of the install-viewer dialog by finishing the document activity. The
 * dialog is not cancelled here.
 */
package com.dalralia.android.common.adl.ui.download;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
  final DownloadDocumentActivity activity;

  FinishOnClickListener(DownloadDocumentActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
