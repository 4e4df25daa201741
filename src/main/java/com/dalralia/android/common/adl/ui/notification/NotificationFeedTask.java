/*
 * Fetches the notification feed named by a key for the account's "fmaccount" value, off the UI
 * thread. On delivery it either shows the content area and passes the fetched item to
 * ViewNotificationsActivity, or shows the error message.
 */
package com.dalralia.android.common.adl.ui.notification;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.RemoteItem;

import java.io.IOException;

class NotificationFeedTask extends AdlTask {
  private String key;
  private RemoteItem feed;

  public NotificationFeedTask(String key) {
    this.key = key;
  }

  @Override
  public void runInBackground() throws IOException {
    feed = RemoteItem.fetch(AdlApp.getInstance().getAccount().getValue("fmaccount"), key);
  }

  @Override
  public void deliverResult(Activity activity) {
    ViewNotificationsActivity nact = (ViewNotificationsActivity) activity;

    if (getError() == null) {
      // Content is made visible before showNotifications, which starts another screen and finishes
      // this one.
      nact.showContent();
      nact.showNotifications(key, feed);
    } else {
      nact.showError(ErrorMessages.getMessage(getError()));
    }
  }

}
