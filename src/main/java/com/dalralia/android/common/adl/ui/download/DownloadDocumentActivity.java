/*
 * Shows a downloaded document by handing it to an external viewer app chosen by the document's
 * MIME type. A static table maps MIME types and wildcard patterns to a display name and an app
 * package, and the table search backs isViewable, getTypeName and getViewerPackage. If no app can
 * open the file, the user is offered the store page of the table's package, or just an error when
 * there is none.
 */
package com.dalralia.android.common.adl.ui.download;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class DownloadDocumentActivity extends DownloadFileActivity {

  /**
   * Each row is {MIME type or pattern, display name, store package}. A pattern ending in ".*"
   * matches by prefix, so row order matters: the first match wins.
   */
  private static final String MIME_VIEWERS[][] = {
    {"application/pdf",
      "PDF",
      "com.adobe.reader"
    }, {"application/vnd.ms-excel",
      "MS Excel",
      "cn.wps.moffice_eng"
    }, {"application/vnd.ms-excel.*",
      "MS Excel",
      "cn.wps.moffice_eng"
    }, {"application/vnd.openxmlformats-officedocument.spreadsheetml.*",
      "MS Excel",
      "cn.wps.moffice_eng"
    },
    {
      "application/vnd.ms-powerpoint",
      "MS PowerPoint",
      "cn.wps.moffice_eng"
    }, {
      "application/vnd.ms-powerpoint.*",
      "MS PowerPoint",
      "cn.wps.moffice_eng"
    },
	{
      "application/vnd.openxmlformats-officedocument.presentationml.*",
      "MS Powerpoint",
      "cn.wps.moffice_eng"
    },
    {
      "application/msword",
      "MS Word",
      "cn.wps.moffice_eng"
    }, {"application/vnd.ms-word",
      "MS Word",
      "cn.wps.moffice_eng"
    },{"application/vnd.ms-word.*",
      "MS Word",
      "cn.wps.moffice_eng"
    }, {"application/vnd.openxmlformats-officedocument.wordprocessingml.*",
      "MS Word",
      "cn.wps.moffice_eng"
    },
    {
      "application/rtf",
      "RTF",
      "cn.wps.moffice_eng"
    }, {
      "text/csv",
      "Spreadsheet",
      "cn.wps.moffice_eng"
    }, {
      "application/zip",
      "Zip",
      "com.winzip.android"
    }
  };

  /**
   * Is there a known viewer for the given mime type.
   */
  public static boolean isViewable(String mimeType) {
    // The null check is needed because findViewerEntry calls mime.equals and would fail on null.
    if (mimeType == null)
      return false;

    String viewer[] = findViewerEntry(mimeType);
    return viewer != null;
  }

  @Override
  protected void openFile(File file) {
    Intent myIntent = new Intent(Intent.ACTION_VIEW);
    // mimeType is the field set in onCreate, either from the intent extra or derived from the URL.
    myIntent.setDataAndType(Uri.fromFile(file), mimeType);
    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    try {
      startActivity(myIntent);
      // Finishing after a successful hand-off keeps this activity off the back stack once the
      // viewer is open.
      finish();
    } catch (ActivityNotFoundException e) {
      //
      // The viewer app is not installed.  Ask the  user if he wants to install it
      //
      String viewerPackage = getViewerPackage();
      // Every table row has a package, so this branch is reached only when mimeType has no table
      // entry.
      if ((viewerPackage == null) || viewerPackage.equals("")) {
        showError("Could not find a " + getTypeName() + " viewer to display this document.");
      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cannot display " + getTypeName());
        builder.setMessage("Could not find a " + getTypeName() + " viewer to display this document.  Download one from Google Play?");
        // Yes sends the user to the store page for the package; No closes this activity.
        builder.setPositiveButton("Yes", new MarketOpenListener(this, viewerPackage));
        builder.setNegativeButton("No", new FinishOnClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();
      }
    }
  }

  @Override
  protected String getTypeName() {
    // Falls back to the raw MIME type, e.g. "image/png" has no row, so the dialog reads "Download
    // image/png?".
    String viewer[] = findViewerEntry(mimeType);
    if (viewer != null)
      return viewer[1];
    else
      return mimeType;
  }

  private String getViewerPackage() {
    String viewer[] = findViewerEntry(mimeType);
    if (viewer != null)
      return viewer[2];
    else
      return null;
  }

  //
  // First found wins
  //
  private static String[] findViewerEntry(String mime) {
    for (String entry[] : MIME_VIEWERS) {
      if (mime.equals(entry[0])) {
        return entry;
      } else if (entry[0].endsWith(".*")) {
        // Only the "*" is removed and the dot is kept. For "application/vnd.ms-excel.*" the prefix
        // is "application/vnd.ms-excel.", which matches
        // "application/vnd.ms-excel.sheet.macroEnabled.12" but not "application/vnd.ms-excelx".
        String partial = entry[0].substring(0, entry[0].length() - 1);
        if (mime.startsWith(partial))
          return entry;
      }
    }
    return null;
  }
}
