/*
 * Loads a spec from a URL as a background task and delivers it to a ChooseTopItemActivity. The
 * loaded spec is stored in a field by runInBackground and read back in deliverResult. On success
 * the activity shows its content and receives the spec through setSpec; on error it shows a
 * message derived from getError. Any other activity type fails the cast.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class LoadConfigTask extends AdlTask {
  private String url;
  private Spec config;

  public LoadConfigTask(String url) {
    this.url = url;
  }

  @Override
  public void runInBackground() throws IOException, ParserConfigurationException, SAXException {
    config = SpecRepository.getInstance().loadSpec(url);
  }

  @Override
  public void deliverResult(Activity activity) {
    ChooseTopItemActivity chooseActivity = (ChooseTopItemActivity) activity;
    if (getError() == null) {
      chooseActivity.showContent();
      chooseActivity.setSpec(config);
    } else {
      chooseActivity.showError(ErrorMessages.getMessage(getError()));
    }
  }

}
