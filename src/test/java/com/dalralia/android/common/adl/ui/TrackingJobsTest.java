/*
 * Checks three background reports that the app sends to the server OnStandIn provides. Taps
 * recorded by ClickTracker become query strings sent to the beacon; they wait in a queue while
 * offline and go out in order once the network is back. The best location fix rides along with the
 * next click. Usage statistics are stored on the device's contact record, whose start counter
 * grows each time Home opens. Reports leave on other threads, so the tests poll with waitUntil.
 */
package com.dalralia.android.common.adl.ui;

import static com.dalralia.android.common.adl.ui.init.InitFlow.openFieldHome;
import static com.dalralia.android.common.adl.ui.init.InitFlow.openHome;
import static com.dalralia.android.common.adl.ui.init.InitFlow.startServer;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.dalralia.android.common.adl.ui.activity.ScreenFlow;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.init.OnStandIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's background reports: clicks to the beacon, the location sent with them, the usage statistics. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest extends OnStandIn {
	/** The first click the beacon received whose query has the text, or null. */
	private String click(String text) {
		// Server threads append to clicks while the test reads it, so the search holds the list's
		// lock.
		synchronized (server.clicks) {
			for (String c : server.clicks) {
				if (c.contains(text)) {
					return c;
				}
			}
		}
		return null;
	}

	@Test
	public void job95ClicksReachTheBeaconAndOfflineClicksGoLater() throws Exception {
		server = startServer();
		HomeActivity home = openFieldHome();
		String mobile = AdlApp.getInstance().getPrefs().getString("mobile", null);
		// The first click reported is the start-up one, with element spelt initalize as the app
		// sends it.
		waitUntil(() -> click("element=initalize") != null);
		// The regex pins the fixed fields; with no fix yet latitude and longitude are 0, while the
		// device name and OS version vary with the runner.
		assertTrue(click("element=initalize"), click("element=initalize").matches("account=demo&app=Field&appType=android&appVersion=1.0"
				+ "&applet=[^&]*&action=open&element=initalize&target=&mobile=" + mobile + "&email=&latitude=0&longitude=0"
				+ "&deviceName=[^&]+&osName=android&osVersion=[^&]+"));

		// a flush under way sends all it finds: the clicks queued so far are let reach the beacon before going offline
		waitUntil(() -> ClickTracker.getInstance().queue.peek() == null);
		ConnectivityManager cm = (ConnectivityManager) AdlApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		ScreenFlow.tap(home, "Library");
		// The Library click stays at the head of the queue instead of going out.
		waitUntil(() -> String.valueOf(ClickTracker.getInstance().queue.peek()).contains("element=Library"));
		assertEquals(null, click("element=Library"));

		shadowOf(cm).setActiveNetworkInfo(online);
		// Once online, the flush for the next click sends the queued Library click ahead of the
		// News click, as the index checks confirm.
		ScreenFlow.tap(home, "News");
		waitUntil(() -> click("element=News") != null);
		assertTrue(server.clicks.indexOf(click("element=Library")) >= 0);
		assertTrue(server.clicks.indexOf(click("element=Library")) < server.clicks.indexOf(click("element=News")));
	}

	/** A fix of the provider, taken the minutes after the test's start (updates come at most every 5 minutes). */
	private static Location fix(String provider, double latitude, float accuracy, int minutes) {
		Location l = new Location(provider);
		l.setLatitude(latitude);
		// Longitude is twice the latitude, so one number identifies the fix in the query: 11.25
		// gives 22.5.
		l.setLongitude(latitude * 2);
		l.setAccuracy(accuracy);
		// Wall time moves by 60000 ms per minute and elapsed time by 60000000000 ns per minute, so
		// the 6-minute fix is 360000 ms later.
		l.setTime(System.currentTimeMillis() + minutes * 60000L);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + minutes * 60000000000L);
		return l;
	}

	@Test
	public void job96BetterFixReplacesWorseAndGoesOutWithNextClick() throws Exception {
		server = startServer();
		shadowOf(AdlApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) AdlApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		HomeActivity home = openFieldHome();

		// The fixes are network at 0 min accurate to 500 m, GPS at 6 min to 20 m, and network at
		// 12 min to 800 m. The click carries the GPS fix, so the newer but coarser last fix does
		// not displace it.
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 10.5, 500, 0));
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 11.25, 20, 6));
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 12.75, 800, 12));
		// Location callbacks run on the main looper, so it is drained before the tap.
		shadowOf(Looper.getMainLooper()).idle();
		ScreenFlow.tap(home, "Library");
		waitUntil(() -> click("element=Library") != null);
		assertTrue(click("element=Library"), click("element=Library").contains("&latitude=11.25&longitude=22.5&"));
	}

	@Test
	public void job97UsageStatisticsReachTheContactAndCountStarts() throws Exception {
		server = startServer();
		AdlApp.getInstance().getPrefs().putString("mobile", "10000000042");
		openFieldHome();
		// Statistics are kept as contact properties grouped under the app name Field, for the
		// account and the mobile number set above.
		Map<String, String> stats = server.getContact("demo", "10000000042").props.get("Field");
		assertEquals("1", stats.get("accessCount"));
		assertEquals("1.0", stats.get("version"));
		assertTrue(stats.get("deviceOs").startsWith("android"));
		// The timestamp is digits, a point and exactly three more digits.
		assertTrue(stats.get("timestamp").matches("\\d+\\.\\d{3}"));
		// The licence status stored on the device is reported with the statistics, here refused.
		assertEquals("refused", stats.get("lic.status"));

		// Opening Home a second time raises accessCount by exactly one.
		openHome(null, null, null);
		assertEquals("2", server.getContact("demo", "10000000042").props.get("Field").get("accessCount"));
	}
}
