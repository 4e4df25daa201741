/*
 * Builds a beacon URL for each user click from app settings, saved preferences, location and
 * device data, and passes it to a short-lived thread that stores it in the queue. After each
 * store, ensureFlushing starts a flush thread unless one is still running, and that thread sends
 * the stored URLs. getInstance returns null until init has been called.
 */
package com.dalralia.android.common.adl.ui;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dalralia.android.common.adl.App;
import com.dalralia.android.common.util.SqlQueue;

import java.net.URLEncoder;

public class ClickTracker {
	static final String TAG = ClickTracker.class.getName();
	SqlQueue queue;
	/**
	 * Volatile and replaced only inside the synchronized ensureFlushing; null until the first
	 * click is stored.
	 */
	private volatile ClickFlushTask flushTask;

	public static void init(Context context) {
    instance = new ClickTracker(context);
  }

	public static ClickTracker getInstance() {
    return instance;
  }
	 private static ClickTracker instance;
  
  protected ClickTracker(Context context) {
    queue = new SqlQueue(context, "clickQueue", 1000, -1702967296L);
  }

	public void track(String action, String element, String target) { registerClick(action, element, target); }

	public void registerClick(String action, String element, String target) {
		// Without an ADL app there is no beacon setting, so the click is dropped.
		App app = AdlApp.getInstance().getAppDataUnchecked().getAdl();
		if (app == null) {
			return;
		}
		String account = app.getValue("fmaccount");
		String application = app.getValue("fmapp");
		Log.i(TAG, "registerClick: " + "account=" + account + ", app=" + application + ", action=" + action + ", element=" + element
				+ ", target=" + target);

		String url = app.getValue("beacon");

		String appletId = "";
		if (AdlApp.getInstance().getAppDataUnchecked().getCurrentApplet() != null) {
			appletId = AdlApp.getInstance().getAppDataUnchecked().getCurrentApplet().getId();
		}
		String savedEmail = AdlApp.getInstance().getPrefs().getString("email", null);
		String mobile = AdlApp.getInstance().getPrefs().getString("mobile", null);

		// A click is queued only when both the beacon URL and the saved mobile are non-empty;
		// otherwise it is only logged above.
		if (url != null && !url.equals("") && mobile != null && !mobile.equals("")) {
			double latitude = AdlApp.getInstance().getNotifier().getLatitude();
			double longitude = AdlApp.getInstance().getNotifier().getLongitude();
			// FORMAT_DEGREES gives plain decimal degrees rather than degrees, minutes and seconds.
			String latitudeStr = android.location.Location.convert(latitude, android.location.Location.FORMAT_DEGREES);
			String longitudeStr = android.location.Location.convert(longitude, android.location.Location.FORMAT_DEGREES);

			StringBuilder sb = new StringBuilder();
			sb.append(url);
			sb.append(url.indexOf('?') > 0 ? "&" : "?");
			// The one-argument URLEncoder.encode uses the platform default charset; nulls are
			// replaced with "" first, since encode cannot take null.
			sb.append("account=").append(URLEncoder.encode(account != null ? account : ""));
			sb.append("&app=").append(URLEncoder.encode(application != null ? application : ""));
			sb.append("&appType=android");
			sb.append("&appVersion=").append(URLEncoder.encode(AdlApp.getInstance().getVersionName()));
			sb.append("&applet=").append(URLEncoder.encode(appletId == null ? "" : appletId));
			sb.append("&action=").append(URLEncoder.encode(action == null ? "" : action));
			sb.append("&element=").append(URLEncoder.encode(element == null ? "" : element));
			sb.append("&target=").append(URLEncoder.encode(target == null ? "" : target));
			sb.append("&mobile=").append(URLEncoder.encode(mobile != null ? mobile : ""));
			sb.append("&email=").append(URLEncoder.encode(savedEmail != null ? savedEmail : ""));
			sb.append("&latitude=").append(URLEncoder.encode(latitudeStr));
			sb.append("&longitude=").append(URLEncoder.encode(longitudeStr));
			sb.append("&deviceName=").append(URLEncoder.encode(Build.BRAND + " " + Build.MODEL));
			sb.append("&osName=android");
			sb.append("&osVersion=").append(URLEncoder.encode(Build.VERSION.RELEASE));
			enqueue(sb.toString());
		}
	}

	private void enqueue(String request) {
		// Each click gets its own thread, so the caller never waits for the queue's storage.
		new Thread(new ClickEnqueueTask(this, request)).start();
	}

	final synchronized void ensureFlushing() {
		// Synchronized so two enqueue threads finishing together cannot both start a flush; a
		// finished task is replaced, never restarted.
		if (flushTask == null || flushTask.isDone()) {
			flushTask = new ClickFlushTask(this);
			new Thread(flushTask).start();
		}
	}
}
