/*
 * Static helpers that classify a URL by its MIME type and launch the matching download activity. A
 * type is downloadable if a document viewer exists for it or it is video or audio. A type is
 * streamable if it is a viewable document, or a video whose URL carries user info.
 * createDownloadIntent routes documents, video and audio to three activities and reports unknown
 * types with a toast. startDownload optionally records a click and then starts that intent.
 */
package com.dalralia.android.common.adl.ui.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.ClickTracker;
import com.dalralia.android.common.util.MimeTypes;

/**
 * A small library for interfacing with the rest of the system to determine if URIs can be cached, saved, or viewed.
 *
 */
public class DownloadIntents {

  //----------------------------------------------------------
  // Static methods
  //----------------------------------------------------------

  /**
   * Determine if the specified file is a type that can be downloaded (viewable, video, or audio).
   */
  public static boolean isDownloadableUrl(String url) {
    // Whitespace is trimmed before the MIME type is derived from the URL.
    url = url.trim();
    String mimeType = MimeTypes.getMimeType(url);
    return isDownloadableType(url, mimeType);
  }

  public static boolean isDownloadableType(String url, String mimeType) {
    if (mimeType == null)
      return false;

    // The non-short-circuit | is harmless because mimeType is non-null here. For example,
    // "audio/mpeg" gives false, false, true, which yields true.
    return DownloadDocumentActivity.isViewable(mimeType) | mimeType.startsWith("video/") | mimeType.startsWith("audio/");
  }

  /**
   * Determine if the given resource can be streamed.
   */
  public static boolean isStreamableUrl(String url) {
    url = url.trim();
    String mimeType = MimeTypes.getMimeType(url);
    return isStreamableType(url, mimeType);
  }

  public static boolean isStreamableType(String url, String mimeType) {
    // The URL is parsed before the null check, so a null url fails here even when mimeType is
    // null.
    Uri uri = Uri.parse(url.trim());
    if (mimeType == null)
      return false;

    if (DownloadDocumentActivity.isViewable(mimeType))
      return true;

    if (mimeType.startsWith("video/") && (uri.getUserInfo() != null) && !uri.getUserInfo().equals(""))
      return true;

    return false;
  }

  //------------------------------------------------------------------
  // External library
  //------------------------------------------------------------------
  /**
   * Download the file at the given URL without asking for confirmation.
   */
  public static void download(Activity activity, String url, String title) {
    // Records the click, derives the MIME type from the URL, and skips the confirmation dialog.
    startDownload(activity, url, title, true, null, true);
  }

  public static Intent createDownloadIntent(Activity activity, String url, String title, String mimeType, boolean skipConfirm) {
    Intent intent = null;

    url = url.trim();
    // A caller-supplied MIME type wins. Otherwise it is derived from the trimmed URL.
    if (mimeType == null)
      mimeType = MimeTypes.getMimeType(url);
    if (mimeType == null) {
      Toast.makeText(activity, "Could not determine the type of the file being downloaded", Toast.LENGTH_LONG).show();
    } else if (DownloadDocumentActivity.isViewable(mimeType)) {
      intent = new Intent(activity, DownloadDocumentActivity.class);
      intent.putExtra("title", title);
      intent.putExtra("url", url);
      intent.putExtra("mimeType", mimeType);
      intent.putExtra("skipConfirm", skipConfirm);
    } else if (mimeType.startsWith("video/")) {
      intent = new Intent(activity, DownloadVideoActivity.class);
      intent.putExtra("title", title);
      intent.putExtra("url", url);
      intent.putExtra("mimeType", mimeType);
      intent.putExtra("skipConfirm", skipConfirm);
    } else if (mimeType.startsWith("audio/")) {
      intent = new Intent(activity, DownloadAudioActivity.class);
      intent.putExtra("title", title);
      intent.putExtra("url", url);
      intent.putExtra("mimeType", mimeType);
      intent.putExtra("skipConfirm", skipConfirm);
    } else {
      Toast.makeText(activity, "Could not determine how to download files of type '" + mimeType + "'", Toast.LENGTH_LONG).show();
    }
    // Returns null after showing a toast when the type is unknown or cannot be handled.
    return intent;
  }

  public static void startDownload(Activity activity, String url, String title, boolean trackClick, String mimeType, boolean skipConfirm) {
    url = url.trim();

    if (trackClick)
      ClickTracker.getInstance().registerClick("open", title, url);

    Intent intent = createDownloadIntent(activity, url, title, mimeType, skipConfirm);
    if (intent != null)
      activity.startActivity(intent);
  }

}
