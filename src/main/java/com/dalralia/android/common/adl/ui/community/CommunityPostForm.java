/*
 * Form plugin that posts a story to the configured community. The form needs no loading and cannot
 * be cancelled, and readValues throws FormException when the story is blank. submitForm gathers
 * the user's identity from preferences and user data, posts it with the story as a UTF-8 form to
 * the "communitypost" URL, and keeps the trimmed reply in result, which onSubmitCompleted reads to
 * report the outcome. The story text is carried across state saves under the key "story".
 */
package com.dalralia.android.common.adl.ui.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.plugin.form.DefaultFormPlugin;
import com.dalralia.android.common.adl.ui.plugin.form.FormException;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.util.HttpRequests;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import lombok.SneakyThrows;

public class CommunityPostForm extends DefaultFormPlugin {
  /**
   * Trimmed server reply from the last submitForm; null until a submit completes, so
   * onSubmitCompleted relies on submitForm having run first.
   */
  private String result;

  @Override
  public boolean isCancelable() {
    return false;
  }

  @Override
  public void buildForm(LinearLayout formLayout) {
    // Inflates the post layout straight into formLayout; saveState, restoreState and readValues
    // then find the story field in it by id.
    LayoutInflater.from(formLayout.getContext()).inflate(LayoutIds.post_community, formLayout);
  }

  @Override
  public boolean isLoaded() {
    // This screen is ready immediately
    return true;
  }

  @Override
  public void loadData() {
    // Nothing to do - the form is ready
  }

  @Override
  public void clearForm(LinearLayout formLayout) {
    // Nothing to clear
  }

  @Override
  public void saveState(LinearLayout formLayout, Bundle state) {
    EditText story = (EditText) formLayout.findViewById(ViewIds.story);
    state.putCharSequence("story", story.getText());
  }

  @Override
  public void restoreState(LinearLayout formLayout, Bundle state) {
    EditText story = (EditText) formLayout.findViewById(ViewIds.story);
    story.setText(state.getCharSequence("story"));
  }

  @Override
  public void readValues(LinearLayout formLayout) throws FormException {
    EditText story = (EditText) formLayout.findViewById(ViewIds.story);
    // Whitespace-only text counts as empty, so a story of only spaces is refused with a
    // FormException.
    if (story.getText() == null || story.getText().toString().trim().equals("")) {
      throw new FormException("You must provide a war story");
    }
  }

  @Override
  @SneakyThrows
  public void submitForm(Bundle values) {
    // Missing preferences stay null here and are sent as empty strings by nullToEmpty below.
    String mobile = AdlApp.getInstance().getPrefs().getString("mobile", (String) null);
    String email = AdlApp.getInstance().getPrefs().getString("email", (String) null);
    // The login is the part of the e-mail address before the '@'
    String login = email;
    if (email != null) {
      // Only the first '@' splits the address; with no '@' the whole value is sent as the login,
      // and a null e-mail gives an empty login.
      int atLoc = email.indexOf('@');
      if (atLoc >= 0) {
        login = email.substring(0, atLoc);
      }
    }
    String name = AdlApp.getInstance().getUserData().getName();
    String communityName = AdlApp.getInstance().getAppletStore().getValue("communityname");
    // Unlike the identity fields, the story is not passed through nullToEmpty, so values must hold
    // a "story" entry or toString throws.
    String story = values.getCharSequence("story").toString();

    List<NameValuePair> urlParams = new ArrayList<NameValuePair>();

    urlParams.add(new BasicNameValuePair("login", nullToEmpty(login)));
    urlParams.add(new BasicNameValuePair("tph", nullToEmpty(mobile)));
    urlParams.add(new BasicNameValuePair("email", nullToEmpty(email)));
    urlParams.add(new BasicNameValuePair("name", nullToEmpty(name)));
    urlParams.add(new BasicNameValuePair("community", nullToEmpty(communityName)));
    urlParams.add(new BasicNameValuePair("story", story));

    // The post target comes from the applet store; with no "communitypost" value nothing is sent
    // and the submit fails with IllegalArgumentException.
    String url = AdlApp.getInstance().getAppletStore().getValue("communitypost");
    if (url != null) {
      UrlEncodedFormEntity postParams = new UrlEncodedFormEntity(urlParams, "UTF-8");

      HttpPost request = new HttpPost(url);
      request.setEntity(postParams);
      // @SneakyThrows lets the checked exceptions from building the entity, sending the request
      // and reading the reply leave this method undeclared.
      HttpResponse response = HttpRequests.execute(request);
      result = EntityUtils.toString(response.getEntity()).trim();
    } else {
      throw new IllegalArgumentException("Missing Mobile Community URL");
    }
  }

  @Override
  public void onSubmitCompleted(FormPluginActivity activity) {
    // A reply of exactly "1" after trimming means the post was accepted; any other text is shown
    // after the submit error prefix as the reason. showError is used for both outcomes.
    if (result.equals("1")) {
      activity.showError("Your war story has been submitted");
    } else {
      activity.showError(getSubmitErrorPrefix() + result);
    }
  }

  @Override
  public void onCancel(FormPluginActivity activity) {
    // Nothing to do
  }

  /**
   * Turns null into "" so every identity parameter is always sent, empty when unknown.
   */
  private static String nullToEmpty(String s) {
    if (s == null)
      return "";
    return s;
  }
}
