/*
 * Runs periodic background checks of the notification feed and posts a status-bar notification
 * when the feed has something new. scheduleAlarm sets or cancels an inexact repeating wake-up
 * alarm that broadcasts to NotificationReceiver. startNotificationCheck takes a shared partial
 * wake lock and starts this service, and onHandleIntent checks the feed and then releases the
 * lock. The preferences "lastCheck" and "started", plus the per-feed "notificationslastviewed."
 * and "notificationslastnotified." keys, carry state between calls. They decide when the alarm is
 * rescheduled and whether a feed item counts as new.
 */
package com.dalralia.android.common.adl.ui.notification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.feed.FeedItem;
import com.dalralia.android.common.feed.FeedResult;
import com.dalralia.android.common.feed.FeedRssParser;
import com.dalralia.android.common.util.MimeTypes;
import com.dalralia.android.common.util.RemoteItem;

public class NotificationService extends IntentService {
  private static final String TAG = NotificationService.class.toString();

  /**
   * One process-wide lock, created lazily by getWakeLock and shared by the static starter and the
   * service, so the lock taken before startService is the same one released after the intent is
   * handled.
   */
  private static volatile PowerManager.WakeLock wakeLock = null;

  public NotificationService()  {
    super("NotificationService");
    // With redelivery on, an interrupted service is restarted with the same intent, so
    // onStartCommand must take the wake lock again for the run that lost it.
    setIntentRedelivery(true);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Re-acquire the wake lock when the intent is redelivered
    if ((flags & Service.START_FLAG_REDELIVERY) != 0) {
      PowerManager.WakeLock wakeLock = getWakeLock(getApplicationContext());
      if (!wakeLock.isHeld()) {
        wakeLock.acquire();
      }
    }
    super.onStartCommand(intent, flags, startId);
    return Service.START_REDELIVER_INTENT;
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    try {
      checkNotifications();
    } finally {
      // The release happens in finally so it still runs when checkNotifications throws. Because
      // the lock is reference-counted, releasing it when it is not held would throw, hence the
      // isHeld test.
      PowerManager.WakeLock wakeLock = getWakeLock(getApplicationContext());
      if (wakeLock.isHeld()) {
        wakeLock.release();
      }
    }
  }

  public static void scheduleAlarm(Context context) {
    AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
    PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context,
        NotificationReceiver.class), 0);
    long checkInterval = getCheckInterval();
    // The alarm is kept only while the app data is initialized, the network and background data
    // are available and the interval is positive. Otherwise it is cancelled and "started" is
    // cleared, so a later call sets it again.
    if (isReady() && MimeTypes.isConnected() && MimeTypes.isBackgroundDataEnabled() && checkInterval > 0) {
      long lastCheck = AdlApp.getInstance().getPrefs().getLong("lastCheck", 0);
      // Rescheduling happens on the first start, or when no check has succeeded for over two
      // intervals. With 30 minutes and lastCheck 61 minutes ago, 61 > 60 minutes, so the alarm is
      // set again.
      if (!AdlApp.getInstance().getPrefs().getBoolean("started", false)
          || lastCheck + checkInterval * 2 < System.currentTimeMillis()) {
        // The first delay is clamped between 15 s and one interval. lastCheck 0 gives a large
        // negative value, so 15000 ms; a check 10 minutes ago with a 30-minute interval gives 20
        // minutes.
        long timeRemaining = lastCheck + checkInterval - System.currentTimeMillis();
        if (timeRemaining < 15000) {
          timeRemaining = 15000;
        } else if (timeRemaining > checkInterval) {
          timeRemaining = checkInterval;
        }
        Log.d(TAG, "Scheduling notification alarm");
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + timeRemaining, checkInterval, pi);
        AdlApp.getInstance().getPrefs().putBoolean("started", true);
      }
    } else {
      Log.d(TAG, "Stopping notification alarm");
      // cancel matches the alarm set above because the PendingIntent uses the same request code
      // and target.
      am.cancel(pi);
      AdlApp.getInstance().getPrefs().putBoolean("started", false);
    }
  }

  /**
   * Clearing "started" makes the next scheduleAlarm call set the alarm even when checks are
   * recent.
   */
  public static void resetScheduleState() {
    AdlApp.getInstance().getPrefs().putBoolean("started", false);
  }

  public static void startNotificationCheck(Context context) {
    Intent intent = new Intent(context, NotificationService.class);

    // The lock is taken before startService so the device stays awake until onHandleIntent runs
    // and releases it.
    PowerManager.WakeLock wakeLock = getWakeLock(context.getApplicationContext());
    wakeLock.acquire();

    context.startService(intent);
  }

  /**
   * Id 1 is the id checkNotifications posts with, so this removes that notification.
   */
  public static void cancelNotification(Context context) {
    ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancel(1);
  }

  private void checkNotifications() {
    if (!isReady()) {
      return;
    }
    String account = AdlApp.getInstance().getAccount().getValue("fmaccount");
    Applet applets = AdlApp.getInstance().getAppletStore();
    if (account == null || applets == null) {
      return;
    }
    String feed = applets.getValue("notifications");
    if (feed == null) {
      return;
    }

    if (MimeTypes.isConnected() && MimeTypes.isBackgroundDataEnabled()) {
      try {
        Log.d(TAG, "Checking for notifications");
        RemoteItem feedItem = RemoteItem.fetch(account, feed);

        // "lastCheck" is written only after a successful fetch, so repeated failures let
        // scheduleAlarm's two-interval test reschedule.
        AdlApp.getInstance().getPrefs().putLong("lastCheck", System.currentTimeMillis());
        long lastViewedTime = AdlApp.getInstance().getPrefs()
            .getLong("notificationslastviewed." + feed, 0);
        long lastNotificationTime = AdlApp.getInstance().getPrefs()
            .getLong("notificationslastnotified." + feed, 0);

        // The feed item's date must be newer than both the last time this feed was viewed and the
        // last notification sent for it, so an already viewed or notified date does not notify
        // again.
        if (lastViewedTime < feedItem.getDate().getTime()
            && lastNotificationTime < feedItem.getDate().getTime()) {
          ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
              .notify(1, buildNotification(feedItem));
          AdlApp.getInstance().getPrefs()
              .putLong("notificationslastnotified." + feed, System.currentTimeMillis());
        }
      } catch (Exception e) {
        Log.w(TAG, "Error checking notifications", e);
      }
    } else {
      Log.d(TAG, "Skipping notification check.  Network is unavailable.");
    }

  }

  private Notification buildNotification(RemoteItem item) {
    String html = item.getContent();
    // Content wrapped in an HTML comment is unwrapped between the first "<!--" and the last "-->".
    // If the result contains an rss or feed element, the first feed item supplies the title and
    // text in place of the generic ones.
    int comment = html.indexOf("<!--");
    int endcomment = html.lastIndexOf("-->");
    boolean isRss = false;
    if (comment >= 0 && endcomment >= 0) {
      html = html.substring(comment + 4, endcomment).trim();
      isRss = html.indexOf("<rss") >= 0 || html.indexOf("<feed") >= 0;
    }
    String title = getPackageManager().getApplicationLabel(getApplicationInfo()) + ": New notifications available.";
    String text = "Click to view latest notifications.";
    if (isRss) {
      try {
        FeedResult rss = FeedRssParser.parse(html);
        if (rss.getItems().length > 0) {
          FeedItem first = rss.getItems()[0];
          title = first.getTitle();
          text = first.getDescription();
        }
      } catch (Exception e) {
        // A parse failure keeps the generic title and text.
        Log.w(TAG, "Error parsing Nofification RSS feed", e);
      }
    }
    long when = System.currentTimeMillis();
    Notification n = new Notification(DrawableIds.ic_stat_notify, title, when);
    n.flags |= Notification.FLAG_AUTO_CANCEL;
    Intent notificationIntent = new Intent(this, HomeActivity.class);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    notificationIntent.putExtra("fromNotification", "1");
    // FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras; the tap opens
    // HomeActivity marked with "fromNotification".
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    n.setLatestEventInfo(this, title, text, contentIntent);

    n.defaults = Notification.DEFAULT_ALL;
    return n;
  }

  private static boolean isReady() {
    return AdlApp.getInstance() != null && AdlApp.getInstance().getAppDataUnchecked() != null
        && AdlApp.getInstance().getAppDataUnchecked().isInitialized();
  }

  /**
   * The interval is an account property in minutes, defaulting to 30 when the app isn't ready or
   * the value is missing or not a number. Zero or a negative value makes scheduleAlarm cancel the
   * alarm.
   */
  private static long getCheckInterval() {
    int minutes = 30;
    if (isReady()) {
      String time = AdlApp.getInstance().getAccount().getValue("androidNotificationCheckInterval");
      if (time != null) {
        try {
          minutes = Integer.parseInt(time);
        } catch (NumberFormatException e) {
          Log.w(TAG, "Value of ADL property androidNotificationCheckInterval is not a number: " + time);
        }
      }
    }
    // The long literal keeps the multiplication in long arithmetic, e.g. 30 gives 1,800,000 ms.
    return minutes * 60000L;
  }

  private synchronized static PowerManager.WakeLock getWakeLock(Context context) {
    if (wakeLock == null) {
      PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
      // With reference counting, each acquire needs its own release before the lock is actually
      // freed.
      wakeLock.setReferenceCounted(true);
    }
    return wakeLock;
  }
}
