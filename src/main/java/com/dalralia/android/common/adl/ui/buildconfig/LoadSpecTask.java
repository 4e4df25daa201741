/*
 * Loads the nested spec named by a chosen item's spec URL as a background task. The item and URL
 * are kept from construction only so they can be handed back with the result. On success,
 * deliverResult passes the item, URL and loaded spec to the chooser's chooseNextLevel so it can
 * descend one level. On failure it shows the error message instead. Only a ChooseTopItemActivity
 * can receive the result.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class LoadSpecTask extends AdlTask {
  private Item rootItem;
  private String specUrl;
  private Spec config;

  public LoadSpecTask(Item rootItem, String specUrl) {
    this.rootItem = rootItem;
    this.specUrl = specUrl;
  }

  @Override
  public void runInBackground() throws IOException, ParserConfigurationException, SAXException {
    // Inflate spec pointed to by item's spec property.
    config = SpecRepository.getInstance().loadSpec(specUrl);
  }

  @Override
  public void deliverResult(Activity activity) {
    ChooseTopItemActivity chooseActivity = (ChooseTopItemActivity) activity;
    if (getError() == null) {
      chooseActivity.showContent();
      chooseActivity.chooseNextLevel(rootItem, specUrl, config);
    } else {
      chooseActivity.showError(ErrorMessages.getMessage(getError()));
    }
  }
}
