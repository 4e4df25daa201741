/*
 * Base activity for downloading a file from a URL given in the launching intent and then opening
 * it through the subclass's openFile. onCreate picks a path: file URLs open at once, and
 * auto-download mode starts the download directly. Otherwise a cached copy opens at once, and an
 * uncached file either downloads straight away or first asks the user in a confirmation dialog.
 * startDownload hands a FileDownloadTask to the delegate with size limits taken from account
 * properties. The task reports back through showContent, showError and openFile.
 */
package com.dalralia.android.common.adl.ui.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.util.MimeTypes;

import java.io.File;

public abstract class DownloadFileActivity extends AdlActivity {
  static final String TAG = DownloadFileActivity.class.getName();

  protected String url;
  protected String mimeType;

  //------------------------------------------------------------------------
  // Setup
  //------------------------------------------------------------------------
  @Override
  public int getLayoutId() {
    return LayoutIds.download_file;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // The intent must carry extras with at least "url". "title", "mimeType" and "skipConfirm" are
    // optional.
    String title = intent.getExtras().getString("title");
    url = intent.getExtras().getString("url");
    mimeType = intent.getExtras().getString("mimeType");
    boolean skipConfirm = intent.getExtras().getBoolean("skipConfirm", false);

    if (title != null)
      setTitle(title);
    Uri uri = Uri.parse(url);
    if (mimeType == null)
      mimeType = MimeTypes.getMimeType(url);

    //
    // Local files are opened directly.
    //
	if (uri.getScheme().equalsIgnoreCase("file")) {
      File asset = new File(uri.getPath());
      asset.setLastModified(System.currentTimeMillis());
      openFile(asset);
      return;
    }

    // Auto-download mode skips both the cache check and the confirmation dialog.
    if (delegate.isAutoDownload()) {
      startDownload();
    } else {
      File file = DownloadStorage.getInstance().getDownloadFile(url);
      // getDownloadFile returns null when the app has no external download directory.
      if (file == null)
        showError("Mobile device must have a mounted and writable SD card to download a PDF file.");
      else {
        //----------------------------------------------------------
        // If file is in cache, open it
        // Otherwise ask the user for permission to download it.
        //----------------------------------------------------------
        if (file.canRead()) {
          // A cache hit refreshes the file's modification time, so eviction treats it as recently
          // used.
          file.setLastModified(System.currentTimeMillis());
          openFile(file);
        } else if (skipConfirm) {
          startDownload();
        } else {
          // Dialog id 1 is routed through onCreateDialog to createConfirmDialog.
          showDialog(1);
        }
      }
    }
  }

  protected abstract void openFile(File file);

  protected abstract String getTypeName();

  //------------------------------------------------------------------------
  // Dialog
  //------------------------------------------------------------------------
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case 1:
        dialog = createConfirmDialog();
        break;
      default:
        // Any other dialog id is left to the superclass.
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    switch (id) {
      case 1:
        prepareDownloadDialog(dialog);
        break;
    }
  }

  private Dialog createConfirmDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Download " + getTypeName() + "?");
    builder.setMessage("To view this " + getTypeName() + ", it must downloaded onto your device.  This may take some time.");
    builder.setPositiveButton("Download", new DownloadConfirmListener(this)).setNegativeButton("Abort", new AbortDownloadListener(this));
    return builder.create();
  }

  private void prepareDownloadDialog(Dialog dialog) {}

  /**
   * Package-private and final so that DownloadConfirmListener can call it and subclasses cannot
   * change the download path.
   */
  final void startDownload() {
    File file = DownloadStorage.getInstance().getDownloadFile(url);
    if (file == null)
      showError("Mobile device must have a mounted and writable SD card to download the file.");
    else {
      // Defaults are 512 MiB per file and 1 GiB for the whole download directory. Both products
      // still fit in an int.
      long maxFileSize = 512 * 1024 * 1024;
      long maxDirSize = 1024 * 1024 * 1024;
      // Account properties override the defaults. A value that is not a number keeps the default.
      if (AdlApp.getInstance().getAccount().getProperty("download-max-file-size") != null) {
        try {
          maxFileSize = Long.parseLong(AdlApp.getInstance().getAccount().getProperty("download-max-file-size"));
        } catch (NumberFormatException ex) {
          // Use default
        }
      }
      if (AdlApp.getInstance().getAccount().getProperty("download-max-dir-size") != null) {
        try {
          maxDirSize = Long.parseLong(AdlApp.getInstance().getAccount().getProperty("download-max-dir-size"));
        } catch (NumberFormatException ex) {
          // Use default
        }
      }
      FileDownloadTask task = new FileDownloadTask(url, file, maxFileSize, maxDirSize);
      delegate.startTask(task, "Downloading " + file.getName(), true);
    }
  }

  /**
   * Hides the main content and shows the error view with the given message.
   */
  protected void showError(String error) {
    View content = findViewById(ViewIds.content);
    content.setVisibility(View.GONE);

    View errorView = findViewById(ViewIds.error);
    TextView errorMessage = (TextView) findViewById(ViewIds.error_message);
    errorView.setVisibility(View.VISIBLE);
    errorMessage.setText(error);
  }

  /**
   * Restores the content view and hides the error view. The last error text stays in its TextView.
   */
  protected void showContent() {
    View content = findViewById(ViewIds.content);
    content.setVisibility(View.VISIBLE);

    View errorView = findViewById(ViewIds.error);
    errorView.setVisibility(View.GONE);
  }
}
