/*
 * Opens a downloaded file with an ACTION_VIEW intent typed with the inherited mimeType. The
 * activity closes only if a viewer started; otherwise it stays open with an error that names
 * getTypeName, which subclasses override.
 */
package com.dalralia.android.common.adl.ui.download;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Downloads a video file and plays it in the device's player.
 */
public class DownloadVideoActivity extends DownloadFileActivity {

  @Override
  protected void openFile(File file) {
    Intent myIntent = new Intent(Intent.ACTION_VIEW);
    myIntent.setDataAndType(Uri.fromFile(file), mimeType);
    try {
      startActivity(myIntent);
      finish();
    } catch (ActivityNotFoundException e) {
      showError("Could not find a player for this " + getTypeName() + ".");
    }
  }

  @Override
  protected String getTypeName() {
    return "video";
  }
}
