/*
 * Downloads form markup from a screen URL and hands it to AutoFormActivity. runInBackground keeps
 * the response body, and deliverResult either shows the content and parses the markup or puts the
 * fetch error in the error panel.
 */
package com.dalralia.android.common.adl.ui.autoform;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpRequests;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

class FormLoadTask extends AdlTask {
  private String url;
  private String responseBody;
  
  public FormLoadTask(String url) {
    this.url = url;
  }
  
  @Override
  public void runInBackground() throws IOException {
    HttpEntity entity = HttpRequests.get(url);
    responseBody = EntityUtils.toString(entity);
  }
  
  @Override
  public void deliverResult(Activity _activity) {
    AutoFormActivity activity = (AutoFormActivity) _activity;
    if (getError() == null) {
      try {
        // Showing the content first lets a failure inside loadForm hide it again through
        // showError.
        activity.showContent();
        activity.loadForm(responseBody);
      } catch (Exception e) {
        activity.showError(ErrorMessages.getMessage(e));
      }
    } else {
      activity.showError(ErrorMessages.getMessage(getError()));
    }
  }
}
