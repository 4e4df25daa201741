/*
 * Checks the notification polling and viewing paths from Home. The first test fires the repeating
 * alarm set at start-up and runs the started NotificationService by hand. It reads the posted
 * notifications, then uses the notificationslastnotified and notificationslastviewed preferences
 * to show when nothing is posted. The second test opens the notifications item of two applets and
 * checks the HTML handed to WebActivity and the RSS rows with their new markers. The lastviewed
 * preference decides which items count as new, and viewing moves it forward.
 */
package com.dalralia.android.common.adl.ui.notification;

import static com.dalralia.android.common.adl.ui.activity.ScreenFlow.startScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The notification jobs (93, 94), from Home of the stand-in's Field Tools applet behind the licence: its
 * notifications item is HTML; the Sales Desk applet's (alerts) is an RSS feed inside a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends OnFieldHome {
	@Override
	protected void beforeHome() {
		// As on a phone since Android 4.0 (Robolectric reports background data off).
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setBackgroundDataSetting(true);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void job93AlarmPostsANotificationForNewContentOnly() throws Exception {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// peek leaves the alarm scheduled, and its interval must be 30 × 60000 = 1,800,000 ms,
		// that is 30 minutes.
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertNotNull("alarm scheduled at start", alarm);
		assertEquals(30 * 60000L, alarm.getIntervalMs());
		shadowOf(alarms).fireAlarm(alarm);
		// Firing delivers the alarm's PendingIntent; idling lets the main looper run whatever then
		// starts the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), check.getComponent().getClassName());

		// The service is built, but onHandleIntent is called directly on the test thread, so its
		// work is done before the assertions without any worker thread.
		NotificationService service = Robolectric.buildService(NotificationService.class, check).create().get();
		service.onHandleIntent(check);
		List<Notification> posted = shadowOf(notifications()).getAllNotifications();
		assertEquals(1, posted.size());
		// Tapping the notification must open Home with fromNotification set to "1".
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("fromNotification"));
		assertTrue(server.requests.toString().contains("GET /api/demo/items/notifications"));

		// Nothing newer than the last notice, nor than the last view: no notification.
		notifications().cancelAll();
		// cancelAll emptied the shadow's list, so the final count covers only this run and the
		// next. Neither run may post anything.
		service.onHandleIntent(check);
		AdlApp.getInstance().getPrefs().putString("notificationslastnotified.notifications", null);
		AdlApp.getInstance().getPrefs().putLong("notificationslastviewed.notifications", System.currentTimeMillis());
		service.onHandleIntent(check);
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
	}

	/** The rows of the list as shown: a title, and "new" where the new-item marker shows. */
	private static List<String> rows(final RssFeedListActivity list) throws Exception {
		final ListAdapter adapter = list.getListAdapter();
		waitUntil(() -> adapter.getCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list.getListView());
			rows.add(((TextView) row.findViewById(ViewIds.title)).getText()
					+ (row.findViewById(ViewIds.image).getVisibility() == View.VISIBLE ? " (new)" : ""));
		}
		return rows;
	}

	@Test
	public void job94ViewHtmlAndRssNotificationsWithNewItemsMarked() throws Exception {
		// The HTML item goes through ViewNotificationsActivity to WebActivity with the page in
		// "html", and viewing it records a lastviewed time for that item.
		ViewNotificationsActivity html = open(startScreen(home, "Notifications"));
		Intent web = nextScreen(html);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("html").contains("The new price list is out."));
		assertNotNull(AdlApp.getInstance().getPrefs().getString("notificationslastviewed.notifications", null));

		// Last viewed between the two alerts' dates (2 Nov and 1 Dec 2026).
		AdlApp.getInstance().getPrefs().putLong("notificationslastviewed.alerts", 1794700800000L);
		// Opening the other applet's Home and pressing its notification button leads through
		// ViewNotificationsActivity to the RSS list.
		HomeActivity sales = open(startScreen(home, "Sales Desk"));
		sales.findViewById(ViewIds.notificationButton).performClick();
		ViewNotificationsActivity rss = open(nextScreen(sales));
		RssFeedListActivity list = open(nextScreen(rss));
		assertEquals("Notifications", list.getTitle().toString());
		// An item without a date shows, not marked new.
		assertEquals("[Price list out (new), Welcome, Desk hours]", rows(list).toString());
		// Viewing the list moves the alerts' lastviewed time past the value set above, so these
		// items would not count as new next time.
		assertTrue(AdlApp.getInstance().getPrefs().getLong("notificationslastviewed.alerts", 0) > 1794700800000L);
	}
}
