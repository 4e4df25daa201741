package com.dalralia.android.common.adl.ui.download;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class MarketOpenListener implements DialogInterface.OnClickListener {
  final DownloadDocumentActivity activity;
  private final String marketId;

  MarketOpenListener(DownloadDocumentActivity activity, String marketId) {
    this.activity = activity;
    this.marketId = marketId;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // The package name is appended unencoded as the "id" query parameter.
    intent.setData(Uri.parse("market://details?id=" + marketId));
    try {
      activity.startActivity(intent);
      activity.finish();
    } catch (ActivityNotFoundException e) {
      Toast.makeText(activity, "Unable to open Google Play.", Toast.LENGTH_LONG).show();
    }
  }
}
