/*
 * Same download and playback as video; only the type name in the no-player error differs.
 */
package com.dalralia.android.common.adl.ui.download;

/**
 * Downloads an audio file and plays it in the device's player, as a video is.
 */
public class DownloadAudioActivity extends DownloadVideoActivity {

  @Override
  protected String getTypeName() {
    return "audio";
  }
}
