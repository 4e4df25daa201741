/*
 * Background task that downloads a URL over HTTP into a given cache file, within a per-file size
 * limit and a directory size limit. Data is written to a sibling ".dwnld" temp file and renamed to
 * the target only after a complete transfer, so a partial download never appears as a cached file.
 * On any failure or abort the temp file is deleted and the throwable is rethrown. deliverResult
 * then has the DownloadFileActivity open the file, close itself, or show the error.
 */
package com.dalralia.android.common.adl.ui.download;

import android.app.Activity;
import android.util.Log;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.CommonException;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpRequests;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class FileDownloadTask extends AdlTask {
  private String url;
  private File file;
  private long maxFileSize;
  private long maxDirSize;

  public FileDownloadTask(String url, File file, long maxFileSize, long maxDirSize) {
    this.url = url;
    this.file = file;
    this.maxFileSize = maxFileSize;
    this.maxDirSize = maxDirSize;
  }

  @Override
  public void runInBackground() {
    //---------------------------------------------------------------------
    // Open a connection to the HTTP server
    //---------------------------------------------------------------------
    HttpGet request;
    long total = 0;
    // The temp file sits beside the target, so the final rename stays within one directory.
    File temp = new File(file.getParentFile(), file.getName() + ".dwnld");

    try {
      Log.d(DownloadFileActivity.TAG, "Download starting: " + url);
      request = new HttpGet(url);
      // checkStatus is expected to throw for a failed HTTP status, before any file is created.
      HttpResponse response = HttpRequests.checkStatus(HttpRequests.stream(request));
      HttpEntity entity = response.getEntity();
      // getContentLength returns a negative value when the server sends no usable Content-Length,
      // which selects the first branch below.
      long expected = entity.getContentLength();
      InputStream result = entity.getContent();

      try {
        //----------------------------------------------------------
        // Download the file
        //----------------------------------------------------------
        FileOutputStream out = new FileOutputStream(temp);
        try {
          byte buffer[] = new byte[4096];

          if (expected < 0) {
            //-------------------------------------------------------
            // If we don't know the size of the file well have to
            // read it until we hit EOF, which is the best we can do.
            //-------------------------------------------------------
            long len;
            while ((len = result.read(buffer)) >= 0) {
              total += len;
              out.write(buffer, 0, (int) len);

              // Without a known length, the size limit is checked only after each chunk is
              // written, so the temp file can pass the limit by up to one buffer.
              if (total > maxFileSize)
                throw new CommonException("File is too large");

              if (isAborted())
                throw new CommonException("Download aborted.");
            }

            out.flush();

            //-------------------------------------------------------
            // Delete old files as necessary.  This will keep our
            // cached files under a hard limit on the SD card.
            //-------------------------------------------------------
            DownloadStorage.getInstance().evictOldFiles(0, maxDirSize);
          } else {
            // A known size over the limit is rejected before any data is read.
            if (expected > maxFileSize)
              throw new CommonException("File is too large");

            //-------------------------------------------------------
            // The best case.  A valid Content-Length was provided.
            // In that case, make sure we don't run out of space.
            //-------------------------------------------------------
            DownloadStorage.getInstance().evictOldFiles(expected, maxDirSize);

            if (isAborted())
              throw new CommonException("Download aborted.");

            //-------------------------------------------------------
            // Report progress against the expected size
            //-------------------------------------------------------
            setPendingValue(0);
            // Progress runs from 0 to the expected byte count. Both values are cast to int.
            setCompletedValue((int) expected);
            while (total < expected) {
              int fetch = buffer.length;
              // Reads are clamped so the loop never reads past the expected length. For example,
              // with expected 10000 and total 8192, fetch becomes 1808.
              if (fetch > (expected - total))
                fetch = (int) (expected - total);

              int len = result.read(buffer, 0, fetch);
              // A stream that ends before the expected length counts as a failure, so the short
              // temp file is deleted.
              if (len < 0)
                throw new IOException("Stream was prematurely closed.  Read" + total + " bytes.  Expected " + expected + " bytes.");

              out.write(buffer, 0, len);
              // The pending value reports the total before this chunk is added.
              setPendingValue((int) total);
              total += len;

              if (isAborted())
                throw new CommonException("Download aborted.");
            }
          }
        } finally {
          try {
            out.close();
          } catch (IOException ex) {
            //Throw it away
          }
        }
      } finally {
        try {
          // On abort the request is aborted instead of closing the stream.
          if (isAborted())
            request.abort();
          else
            result.close();
        } catch (IOException ex) {
          // Ingore.
        }
      }
      // A failed rename is treated like any other error, and the temp file is deleted below.
      if (!temp.renameTo(file)) {
        throw new IOException("Cannot rename file: " + temp.getAbsolutePath());
      }
      Log.d(DownloadFileActivity.TAG, "Download completed");
    } catch (Throwable ex) {
      if (temp != null)
        temp.delete();

      // rethrow always throws, and the throw statement only satisfies the compiler.
      throw rethrow(ex);
    }
  }

  @Override
  public void deliverResult(Activity activity) {
    // Must be delivered to a DownloadFileActivity, otherwise the cast fails.
    DownloadFileActivity dfActiviy = (DownloadFileActivity) activity;
    if (getError() == null) {
      dfActiviy.showContent();
      dfActiviy.openFile(file);
    } else if (isAborted()) {
      dfActiviy.showContent();
      dfActiviy.finish();
    } else {
      dfActiviy.showError(ErrorMessages.getMessage(getError()));
    }
  }

  // Rethrows the given throwable as is, without wrapping checked exceptions.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so the compiler asks for no throws
    // clause. Generic casts are erased, so the original checked or unchecked throwable propagates
    // unwrapped.
    throw (T) thrown;
  }
}
