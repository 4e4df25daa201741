/*
 * Sends the form's values to its action URL and passes the server's reply back to
 * AutoFormActivity. runInBackground builds either a GET query string or a POST body from the
 * FormModel values plus the stored mobile and email preferences, and keeps the response text.
 * deliverResult opens the result on success and otherwise puts an error on the activity's message
 * line: the server's own message for status 400, and a general message for any other failure.
 */
package com.dalralia.android.common.adl.ui.autoform;

import android.app.Activity;
import android.view.View;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.field.FormModel;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpRequests;
import com.dalralia.android.common.util.HttpStatusException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

class FormSubmitTask extends AdlTask {
  final AutoFormActivity activity;
  private FormModel request;
  private String responseText;
  
  public FormSubmitTask(AutoFormActivity activity, FormModel request) {
    this.activity = activity;
    this.request = request;
  }
  
  @Override
  public void runInBackground() throws IOException {
    HttpEntity entity;
    // The method is matched without regard to case, and any method other than get or post throws
    // before a request is made.
    if (request.getForm().getMethod().equalsIgnoreCase("get")) {
      String url = request.getForm().getAction();
      // If the action already has a query, the fields are appended after '&'; for example,
      // "h/f?a=1" with field q=x becomes "h/f?a=1&q=x&fm_mobile=...&fm_email=...".
      if (url.indexOf('?') >= 0) {
        url = url + '&' + encodeParams();
      } else {
        url = url + '?' + encodeParams();
      }
      entity = HttpRequests.get(url);
    } else if (request.getForm().getMethod().equalsIgnoreCase("post")) {
      List params = buildPostParams();
      UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
      HttpPost post = new HttpPost(request.getForm().getAction());
      post.setEntity(formEntity);
      // The POST response goes through checkStatus before its entity is read.
      HttpResponse response = HttpRequests.checkStatus(HttpRequests.execute(post));
      entity = response.getEntity();
    } else {
      throw new IllegalArgumentException("Unknkown form method: " + request.getForm().getMethod());
    }
    responseText = EntityUtils.toString(entity);
  }
  
  @Override
  public void deliverResult(Activity _activity) {
    AutoFormActivity activity = (AutoFormActivity) _activity;
    if (getError() == null) {
      activity.openResult(responseText);
    } else if (getError() instanceof HttpStatusException 
        && ((HttpStatusException) getError()).getStatusCode() == 400) {
      activity.messageView.setText(((HttpStatusException) getError()).getErrorMessage());
      activity.messageView.setVisibility(View.VISIBLE);
    } else {
      activity.messageView.setText(ErrorMessages.getMessage(getError()));
      activity.messageView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Keys and values are UTF-8 URL-encoded and joined with '&'. fm_mobile and fm_email are always
   * added, with an empty string when the preference is unset; for example, {name: "A B"} with
   * mobile "123" gives "name=A+B&fm_mobile=123&fm_email=".
   */
  private String encodeParams() {
    try {
      StringBuilder result = new StringBuilder();
      for (Map.Entry<String, String> entry : request.getValues().entrySet()) {
        if (result.length() > 0) {
          result.append('&');
        }
        result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
        result.append('=');
        result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
      }
      // The separator before fm_mobile is added only when fields exist, so an empty form yields a
      // string that starts with fm_mobile.
      if (result.length() > 0) {
        result.append('&');
      }
      String mobile = AdlApp.getInstance().getPrefs().getValue("mobile", "");
      result.append("fm_mobile=").append(URLEncoder.encode(mobile, "UTF-8"));
      String email = AdlApp.getInstance().getPrefs().getValue("email", "");
      result.append("&fm_email=").append(URLEncoder.encode(email, "UTF-8"));
      return result.toString();
    } catch (UnsupportedEncodingException e) {
      // Every Java platform supports UTF-8, so this wrapper only turns the checked exception into
      // an unchecked one.
      throw new RuntimeException(e);
    }
  }

  /**
   * Builds the same pairs as encodeParams but leaves them unencoded, because UrlEncodedFormEntity
   * encodes them as UTF-8.
   */
  private List buildPostParams() {
    List result = new ArrayList();
    for (Map.Entry<String, String> entry : request.getValues().entrySet()) {
      result.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
    }
    String mobile = AdlApp.getInstance().getPrefs().getValue("mobile", "");
    result.add(new BasicNameValuePair("fm_mobile", mobile));
    String email = AdlApp.getInstance().getPrefs().getValue("email", "");
    result.add(new BasicNameValuePair("fm_email", email));
    return result;
  }
}
