/*
 * Drives the home screen's three dialogs: new notifications (id 1), app update (id 2) and content
 * restart (id 3). onResume starts an UpdateCheckThread and onPause asks it to stop. The thread
 * fills the version and message fields here and posts Runnables that call showDialog on the UI
 * thread. The fields survive recreation through saveState and restoreState. Button listeners store
 * in preferences which version was last offered, so the same prompt is not repeated.
 */
package com.dalralia.android.common.adl.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.init.InitActivity;
import com.dalralia.android.common.adl.ui.notification.ViewNotificationsActivity;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.RemoteItem;

import java.util.List;

import org.apache.http.util.EntityUtils;

public class HomeDialogController
{
	static final String TAG = HomeActivity.class.getName();
	HomeActivity activity;
	/**
	 * Set by checkAppVersion from the '|'-separated version string and read by
	 * prepareUpdateDialog, openAppUpdate and markUpdateDialogShown.
	 */
	private String latestAppVersion;
	private String appUpdateUrl;
	private String appUpdateMessage;
	String adlLatestVersion;
	String adlUpdateMessage;
	boolean newNotifications;
	/**
	 * Null when no loop is running. stopUpdateThread drops the reference right after asking for a
	 * stop, so a later onResume can start a new thread before the old one leaves its sleep.
	 */
	private UpdateCheckThread updateThread;

	public HomeDialogController(HomeActivity a, Bundle s)
	{
		this.activity = a;

		if (s != null)
			restoreState(s);
	}

	public void onResume()
	{
		startUpdateThread();
	}

	public void onPause()
	{
		stopUpdateThread();
	}

	protected void saveState(Bundle s)
	{
		s.putString("dialogAppUpdatedLatestVersion", this.latestAppVersion);
		s.putString("dialogAppUpdatedUrl", this.appUpdateUrl);
		s.putString("dialogAppUpdatedMessage", this.appUpdateMessage);
		s.putString("dialogAdlUpdatedLatestVersion", this.adlLatestVersion);
		s.putString("dialogAdlUpdatedMessage", this.adlUpdateMessage);
		s.putBoolean("hasNewNotificationss", this.newNotifications);
	}

	protected void restoreState(Bundle s)
	{
		this.latestAppVersion = s.getString("dialogAppUpdatedLatestVersion");
		this.appUpdateUrl = s.getString("dialogAppUpdatedUrl");
		this.appUpdateMessage = s.getString("dialogAppUpdatedMessage");
		this.adlLatestVersion = s.getString("dialogAdlUpdatedLatestVersion");
		this.adlUpdateMessage = s.getString("dialogAdlUpdatedMessage");
		this.newNotifications = s.getBoolean("hasNewNotificationss", false);
	}

	/**
	 * Ids match the showDialog calls: 2 from ShowUpdateDialogTask and 3 from
	 * ShowAdlUpdateDialogTask. Any other id yields null.
	 */
	public Dialog createDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 1:
			dialog = createNotificationDialog();
			break;
		case 2:
			dialog = createUpdateDialog();
			break;
		case 3:
			dialog = createRestartDialog();
		}

		return dialog;
	}

	/**
	 * Text that depends on the current fields is set here; the builders in createDialog only
	 * supply fixed text.
	 */
	public void prepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case 1:
			prepareNotificationDialog(dialog);
			break;
		case 2:
			prepareUpdateDialog(dialog);
			break;
		case 3:
			prepareRestartDialog(dialog);
		}
	}

	private void startUpdateThread()
	{
		if (this.updateThread == null)
		{
			this.updateThread = new UpdateCheckThread(this);
			this.updateThread.start();
		}
	}

	/**
	 * requestStop only sets a flag, so the thread may finish its current check or one-second sleep
	 * after this returns.
	 */
	private void stopUpdateThread()
	{
		if (this.updateThread != null)
		{
			this.updateThread.requestStop();
			this.updateThread = null;
		}
	}

	final void openNotifications()
	{
		Intent i = new Intent(this.activity, ViewNotificationsActivity.class);
		this.activity.startActivity(i);
	}

	public boolean hasNewNotifications()
	{
		return this.newNotifications;
	}

	private void restartApp()
	{
		AdlApp.getInstance().reset();
		Intent i = new Intent(this.activity, InitActivity.class);
		i.putExtra("op", 2002);
		i.putExtra("flush", true);

		this.activity.startActivity(i);
		this.activity.finish();
	}

	private Dialog createNotificationDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle("Notification");
		builder.setMessage("You have new Notifications.  Do you want to view now?");
		builder.setPositiveButton("Yes", new NotificationYesListener(this))
		  .setNegativeButton("No", new NotificationNoListener(this));

		return builder.create();
	}

	private void prepareNotificationDialog(Dialog dialog)
	{
	}

	public void resetNotificationsEnquired()
	{
		String appletId = AdlApp.getInstance().getAppletStore().getValue("notifications");
		if (appletId != null)
			AdlApp.getInstance().getPrefs().getLong("notificationslastenquired." + appletId, 0);
	}

	/**
	 * Stores the current time under a key made from the notifications applet id.
	 * checkNotifications offers the dialog again only once the item's date is later than this.
	 * Nothing is stored when no notifications applet is configured.
	 */
	final void markNotificationsEnquired()
	{
		String appletId = AdlApp.getInstance().getAppletStore().getValue("notifications");
		if (appletId != null)
			AdlApp.getInstance().getPrefs().putLong("notificationslastenquired." + appletId, System.currentTimeMillis());
	}

	private Dialog createUpdateDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle("Update Available");
		builder.setMessage("Your app needs to be updated.  Would you like to update now?");
		builder.setPositiveButton("Update Now", new UpdateNowListener(this))
		  .setNegativeButton("Remind Later", new UpdateLaterListener(this));

		return builder.create();
	}

	/**
	 * Example: message "Bug fixes", latest "2.1" and installed "2.0" give "Bug fixes", a blank
	 * line, then the version sentence. A null or empty message leaves only the version sentence.
	 */
	private void prepareUpdateDialog(Dialog dialog)
	{
		String appVersion = AdlApp.getInstance().getVersionName();
		String message = (this.appUpdateMessage == null) || (this.appUpdateMessage.equals("")) ? "" : this.appUpdateMessage + "\n\n";
		message = message + "Latest app version is (" + this.latestAppVersion + ").  " + "Your current version (" + appVersion + ") needs to be updated.\n\n" + "Would you like to update now?";
		((AlertDialog)dialog).setMessage(message);
	}

	final void openAppUpdate()
	{
		AdlApp.getInstance().getViewController().openUrlTracked(this.activity, this.appUpdateUrl, null, false);
		this.activity.finish();
	}

	/**
	 * With the offered version stored, checkAppVersion skips the automatic prompt until a
	 * different latest version appears; a forced check still shows it.
	 */
	final void markUpdateDialogShown()
	{
		AdlApp.getInstance().getPrefs().putString("dialogAppUpdatedLastShownVersion", this.latestAppVersion);
	}

	private Dialog createRestartDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle("Notice");
		builder.setMessage("Content, store info and menus on the web have been updated.  For best results please restart the app.\n\nDo you want to restart now?");

		builder.setPositiveButton("Yes", new RestartYesListener(this))
		  .setNegativeButton("No", new RestartNoListener(this));

		return builder.create();
	}

	private void prepareRestartDialog(Dialog dialog)
	{
		String updateMsg = (this.adlUpdateMessage == null) || (this.adlUpdateMessage.equals("")) ? "Content, store info and menus on the web have been updated.  For best results please restart the app.\n\nDo you want to restart now?" : this.adlUpdateMessage;
		((AlertDialog)dialog).setMessage(updateMsg);
	}

	final void confirmRestart()
	{
		restartApp();
	}

	/**
	 * checkCacheUpdate compares this value, together with lastCacheFlush, against the latest
	 * content version and stops offering the restart for a version once it is stored here.
	 */
	final void markRestartDialogShown()
	{
		AdlApp.getInstance().getPrefs().putString("dialogAdlUpdatedLastShownVersion", this.adlLatestVersion);
	}

	/**
	 * Takes the fetched content "version|updateUrl[|message]", not an address. Null, empty, or
	 * fewer than two parts returns false and leaves the fields alone. Without forceCheck, it posts
	 * the dialog only when the installed version is older or unknown and that latest version was
	 * not already shown. Example: "2.1|u" with installed 2.0 and last shown "2.0" returns true;
	 * last shown "2.1" returns false. A true result makes UpdateCheckThread skip the cache check.
	 */
	final boolean checkAppVersion(String url, boolean forceCheck)
	{
		boolean needsUpdate = false;
		if ((url != null) && (!url.equals("")))
		{
			List details = com.dalralia.android.common.util.StringUtils.split(url, "|", true);
			if (details.size() >= 2)
			{
				this.latestAppVersion = ((String)details.get(0));
				this.appUpdateUrl = ((String)details.get(1));
				this.appUpdateMessage = (details.size() >= 3 ? (String)details.get(2) : "");
				String appVersion = AdlApp.getInstance().getVersionName();
				String lastVersionShown = AdlApp.getInstance().getPrefs().getString("dialogAppUpdatedLastShownVersion", "");

				if (forceCheck)
					needsUpdate = true;
				else if (((appVersion == null) || (com.dalralia.android.common.util.StringUtils.compareVersions(appVersion, this.latestAppVersion) < 0)) && ((lastVersionShown == null) || (!lastVersionShown.equals(this.latestAppVersion))))
					needsUpdate = true;
				// Posted to the UI thread because this also runs on UpdateCheckThread.
				if (needsUpdate)
					this.activity.runOnUiThread(new ShowUpdateDialogTask(this));
			}
		}

		return needsUpdate;
	}

	/**
	 * An http or https value is fetched and its body returned. Any other value is a remote item
	 * name under the account name. It gets the prefix app name plus '_' when includePrefix is set
	 * and DalraliaMultipleAppSupport is "1" or "yes" in any case; "version.txt" for app "shop"
	 * becomes "shop_version.txt". Null or empty input, or a 404, returns null.
	 */
	static String resolveUrl(String updateCheckUrl, boolean includePrefix)
	{
		try
		{
			String updateUrl = null;
			try
			{
				if ((updateCheckUrl != null) && (!updateCheckUrl.equals("")))
					if ((updateCheckUrl.startsWith("http:")) || (updateCheckUrl.startsWith("https:")))
					{
						updateUrl = EntityUtils.toString(com.dalralia.android.common.util.HttpRequests.get(updateCheckUrl));
					}
					else
					{
						String domain = AdlApp.getInstance().getAccountName();
						if (includePrefix)
						{
							String multiPrefix = AdlApp.getInstance().getConfig().getValue("DalraliaMultipleAppSupport");
							boolean isMultiPrefix = (multiPrefix != null) && ((multiPrefix.equals("1")) || (multiPrefix.equalsIgnoreCase("yes")));

							if (isMultiPrefix)
							{
								String appName = AdlApp.getInstance().getAppName();
								if ((appName != null) && (!appName.equals("")))
									updateCheckUrl = appName + "_" + updateCheckUrl;
							}
						}

						RemoteItem updateCheckItem = RemoteItem.fetch(domain, updateCheckUrl);
						updateUrl = updateCheckItem.getContent();
					}
			}
			catch (HttpStatusException e)
			{
				if (e.getStatusCode() != 404)
					throw e;
			}

			return updateUrl;
		}
		catch (Throwable t)
		{
			throw HomeDialogController.<RuntimeException>sneakyThrow(t);
		}
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so the original Throwable itself is thrown; the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
