/*
 * Maps download URLs to files in the app's external Downloads directory and manages that cache. A
 * single process-wide instance is set by createInstance and read by getInstance, which returns
 * null until createInstance has run. Other methods build on getDownloadFile to test whether a file
 * is cached, delete it, or clear the directory. evictOldFiles deletes the least recently modified
 * files until a new download fits under a size limit.
 */
package com.dalralia.android.common.adl.ui.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Interacts with SD card to determine whether there is space available and where files are cached.
 *
 */
public class DownloadStorage {
  private static DownloadStorage instance;
  private Context context;

  public static void createInstance(Context context) {
    instance = new DownloadStorage(context);
  }

  public static DownloadStorage getInstance() {
    return instance;
  }

  protected DownloadStorage(Context context) {
    this.context = context;
  }

  //----------------------------------------------------------
  // Manage cached files
  //----------------------------------------------------------
  public void clearDownloads() {
    File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    if (downloadDir != null) {
      // Only plain files are deleted, and subdirectories are left in place.
      for (File file : downloadDir.listFiles()) {
        if (file.isFile())
          file.delete();
      }
    }
  }

  public boolean isCached(String url) {
    // A URL whose type cannot be downloaded is never reported as cached, even if a matching file
    // exists.
    if (DownloadIntents.isDownloadableUrl(url)) {
      File file = getDownloadFile(url);
      if (file != null) {
        if (file.canRead() && file.isFile())
          return true;
      }
    }
    return false;
  }

  public void deleteFile(String url) {
    File file = getDownloadFile(url);
    if (file != null) {
      if (file.exists() && file.isFile())
        file.delete();
    }
  }

  public File getDownloadFile(String url) {
    File file = null;

    // A null or empty URL yields null rather than an exception.
    if ((url != null) && !url.equals("")) {
      Uri uri = Uri.parse(url.trim());
      String path = uri.getPath();
      if (path == null)
        throw new IllegalArgumentException("Malformed URL: " + url);

      // Server endpoints ending in "getFile" name the real file in the "p" query parameter. For
      // example, ".../getFile?p=/docs/report.pdf" maps to "report.pdf".
      if (path.endsWith("getFile") && uri.getQueryParameter("p") != null) {
        path = uri.getQueryParameter("p");
      }

      // Only the last path segment is kept, so any two URLs with the same final name share one
      // cache file.
      int ndx = path.lastIndexOf('/');
      if (ndx >= 0)
        path = path.substring(ndx + 1);

      File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
      file = (downloadDir == null) ? null : new File(downloadDir, path);
    }
    return file;
  }

  //----------------------------------------------------------
  // Evict older files
  //----------------------------------------------------------
  public void evictOldFiles(long expected, long maxDirSize) {
    File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

    long currentDirSize = 0;
    // The size is the sum of the child entries' lengths in the directory, without recursing into
    // subdirectories.
    for (File child : downloadDir.listFiles()) {
      currentDirSize += child.length();
    }

    //-----------------------------------------------------------
    // While the old files can be deleted and the new one
    // still won't fit.
    //-----------------------------------------------------------
    while (currentDirSize > 0 && (currentDirSize + expected) > maxDirSize) {
      File oldestFile = null;

      for (File child : downloadDir.listFiles()) {
        // Picks the entry with the smallest lastModified. onCreate refreshes this time on each
        // open, so recently opened files survive.
        oldestFile = ((oldestFile == null) || (oldestFile.lastModified() > child.lastModified())) ? child : oldestFile;
      }

      if (oldestFile == null)
        break;

      currentDirSize -= oldestFile.length();
      oldestFile.delete();
    }
  }
}
