/*
 * Loading screen that fetches the notification feed and forwards it to a suitable viewer. onCreate
 * starts a NotificationFeedTask for the applet store's "notifications" feed. When that task
 * delivers, showNotifications records the view time, clears the status-bar notification, launches
 * either the RSS list or a web view, and finishes. showError and showContent switch between the
 * layout's error and content views.
 */
package com.dalralia.android.common.adl.ui.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.util.RemoteItem;

import java.util.Date;

public class ViewNotificationsActivity extends AdlActivity {

  @Override public int getLayoutId() {
    return LayoutIds.download_file;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    String title = null;
    // The "title" extra is optional; without it the default activity title stays.
    if (intent.getExtras() != null) {
      title = intent.getExtras().getString("title");
      if (title != null) {
        this.setTitle(title);
      }
    }

    String feed = AdlApp.getInstance().getAppletStore().getValue("notifications");
    showNotice(new NotificationFeedTask(feed), "Loading");
  }

  void showNotifications(String feed, RemoteItem item) {
    // The previous view time is read before it is overwritten, so the RSS list receives the time
    // of the prior visit. A missing or unparsable value leaves 0.
    String lastViewedTimeString = AdlApp.getInstance().getPrefs()
        .getString("notificationslastviewed." + feed, null);
    long lastViewedTime = 0;
    if (lastViewedTimeString != null) {
      try {
        lastViewedTime = Long.parseLong(lastViewedTimeString);
      } catch (NumberFormatException e) {
      }
    }
    Date now = new Date();
    AdlApp.getInstance().getPrefs()
        .putString("notificationslastviewed." + feed, Long.toString(now.getTime()));
    // Viewing the feed dismisses the notification NotificationService posted for it.
    NotificationService.cancelNotification(this);

    boolean isRss = false;
    String html = item.getContent();
    // Unwraps the content the same way NotificationService does. Without both comment markers, the
    // full content goes to WebActivity as HTML.
    int comment = html.indexOf("<!--");
    int endcomment = html.lastIndexOf("-->");
    if (comment >= 0 && endcomment >= 0) {
      html = html.substring(comment + 4, endcomment).trim();
      isRss = html.indexOf("<rss") >= 0 || html.indexOf("<feed") >= 0;
    }

    Intent launcher;
    if (isRss) {
      launcher = new Intent(this, RssFeedListActivity.class);
      launcher.putExtra("title", "Notifications");
      launcher.putExtra("feedData", html);
      launcher.putExtra("rssType", "rss");
      launcher.putExtra("layout", "notificationLayout");
      launcher.putExtra("lastViewedTime", lastViewedTime);
    } else {
      launcher = new Intent(this, WebActivity.class);
      launcher.putExtra("title", "Notifications");
      launcher.putExtra("html", html);
    }
    startActivity(launcher);
    // Finishing removes this loading screen, so going back from the viewer skips it.
    finish();
  }

  final void showError(String error) {
    // The content area is hidden and the error view shown, so only the message is visible.
    findViewById(ViewIds.content).setVisibility(View.GONE);
    View errorView = findViewById(ViewIds.error);
    TextView errorMessage = (TextView) findViewById(ViewIds.error_message);
    errorView.setVisibility(View.VISIBLE);
    errorMessage.setText(error);
  }

  final void showContent() {
    // The reverse of showError: content visible, error view hidden.
    findViewById(ViewIds.content).setVisibility(View.VISIBLE);
    findViewById(ViewIds.error).setVisibility(View.GONE);

  }
}
