/*
 * Does no work itself: every broadcast, whatever its intent, is handed to
 * NotificationService.startNotificationCheck with the receiver's context.
 */
package com.dalralia.android.common.adl.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the notification alarm and starts a notification check.
 */
public class NotificationReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    NotificationService.startNotificationCheck(context);
  }
}
