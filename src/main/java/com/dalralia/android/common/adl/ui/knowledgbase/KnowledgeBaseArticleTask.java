/*
 * Fetches the content of one knowledge-base article in the background and hands it to the article
 * screen. runInBackground builds a GET URL from the applet store's "kbapi" base, the account query
 * and the URL-encoded record id. It parses the JSON reply and keeps its "content" string.
 * deliverResult then renders that content, or shows an error message when the task recorded an
 * error.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpRequests;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class KnowledgeBaseArticleTask extends AdlTask {
  private String recordId;
  private String content;

  public KnowledgeBaseArticleTask(String recordId) {
    this.recordId = recordId;
  }

  @Override
  public void runInBackground() {
    try {
      String apiUrl = AdlApp.getInstance().getAppletStore().getValue("kbapi");
      // Without a base URL the request can't be built, so the task fails here rather than
      // requesting a URL that begins with "null".
      if (apiUrl == null) {
        throw new IllegalArgumentException("Missing Mobile KB API URL");
      }

      HttpEntity entity = HttpRequests.get(apiUrl + CategoryRegistry.accountQuery()
          + "&action=getFaq&lang=en&" + "recordId=" + URLEncoder.encode(recordId));

      JSONObject json = new JSONObject(EntityUtils.toString(entity));

      // getString throws JSONException when the reply has no "content" key, and the catch below
      // passes that failure on.
      content = json.getString("content");
    } catch (Exception e) {
      // Every failure is rethrown as the same exception object rather than wrapped, so callers see
      // its original type.
      throw KnowledgeBaseArticleTask.<RuntimeException>sneakyThrow(e);
    }
  }

  @Override
  public void deliverResult(Activity activity) {
    ViewArticleActivity act = (ViewArticleActivity) activity;

    // content is only read on the success path; after a failure it may still be null.
    if (getError() == null) {
      act.setContent(content);
      act.renderArticle();
      act.showContent();
    } else {
      act.showError(ErrorMessages.getMessage(getError()));
    }
  }

  // Rethrows a checked exception unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
