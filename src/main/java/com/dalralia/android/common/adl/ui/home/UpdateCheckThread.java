/*
 * Runs a background loop that, every five minutes while connected, checks for new notifications,
 * then for a newer app version, and, if no app update was offered, for a content update. It writes
 * its results into the shared HomeDialogController fields. It posts Runnables to the activity's UI
 * thread to update the icon or show dialogs. The controller starts it on resume and stops it on
 * pause by setting a volatile flag, which the loop reads between passes and once per second while
 * waiting.
 */
package com.dalralia.android.common.adl.ui.home;

import android.util.Log;
import android.widget.ImageButton;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.RemoteItem;

import java.util.List;

class UpdateCheckThread extends Thread
{
	final HomeDialogController controller;
	/**
	 * Volatile, so the write from requestStop on the UI thread is seen by this thread's loop.
	 */
	private volatile boolean stopRequested;

	UpdateCheckThread(HomeDialogController controller)
	{
		this.controller = controller;
	}

	@Override
	public void run()
	{
		// With no applet store there is nothing to check, so the thread ends at once.
		if (AdlApp.getInstance().getAppletStore() == null)
			return;
		while (!this.stopRequested)
		{
			try
			{
				if (com.dalralia.android.common.util.MimeTypes.isConnected())
				{
					if (checkNotifications())
						this.controller.activity.runOnUiThread(new ShowNotificationDialogTask(this.controller));
					boolean didUpdate = checkAppUpdate();
					// An offered app update comes first; the restart prompt waits for a later
					// pass, so both dialogs are not posted in the same pass.
					if (!didUpdate)
						checkCacheUpdate();
				}
			}
			catch (Exception e)
			{
				// Any failure, including a rethrown network error, only skips this pass; the loop
				// carries on.
				Log.w(HomeDialogController.TAG, "Error checking for updates", e);
			}
			// 300 one-second sleeps make the five-minute interval, and a stop request ends the
			// wait within about a second; an interrupt only cuts one sleep short.
			for (int i = 0; (i < 300) && (!this.stopRequested); i++)
			{
				try
				{
					Thread.sleep(1000L);
				}
				catch (InterruptedException ignored)
				{
				}
			}
		}
	}

	public void requestStop()
	{
		this.stopRequested = true;
	}

	private boolean checkAppUpdate()
	{
		String appVersionConfig = HomeDialogController.resolveUrl(AdlApp.getInstance().getConfig().getValue("DalraliaAppVersion"), true);

		return this.controller.checkAppVersion(appVersionConfig, false);
	}

	/**
	 * Expects "version|message". Offers the restart only when that version is neither the last
	 * flushed one nor the last shown one. Example: "7|New menus" with lastCacheFlush "6" and
	 * nothing shown yet posts the dialog.
	 */
	private boolean checkCacheUpdate()
	{
		boolean updateAvailable = false;

		String updateCheckUrl = HomeDialogController.resolveUrl(AdlApp.getInstance().getConfig().getValue("DalraliaCacheUpdateCheckURL"), true);

		if ((updateCheckUrl != null) && (!updateCheckUrl.equals("")))
		{
			List details = com.dalralia.android.common.util.StringUtils.split(updateCheckUrl, "|", true);
			if (details.size() > 0)
			{
				this.controller.adlLatestVersion = ((String)details.get(0));
				this.controller.adlUpdateMessage = "";
				if (details.size() >= 2)
					this.controller.adlUpdateMessage = ((String)details.get(1));

				String lastAdlFlush = AdlApp.getInstance().getPrefs().getString("lastCacheFlush", "");
				String adlLastShown = AdlApp.getInstance().getPrefs().getString("dialogAdlUpdatedLastShownVersion", "");
				if (((lastAdlFlush == null) || (!lastAdlFlush.equals(this.controller.adlLatestVersion))) && ((adlLastShown == null) || (!adlLastShown.equals(this.controller.adlLatestVersion))))
				{
					updateAvailable = true;
					this.controller.activity.runOnUiThread(new ShowAdlUpdateDialogTask(this));
				}
				return updateAvailable;
			}
		}

		Log.i(HomeDialogController.TAG, "Cache flush check done");

		return updateAvailable;
	}

	private boolean checkNotifications()
		throws HttpStatusException
	{
		boolean hasNewNotifications = false;
		String notificationsId = AdlApp.getInstance().getAppletStore().getValue("notifications");
		ImageButton notificationViewBtn = (ImageButton)this.controller.activity.findViewById(ViewIds.notificationButton);
		// Skipped when no notifications applet is configured or the activity has no notification
		// button.
		if ((notificationsId != null) && (!notificationsId.equals("")) && (notificationViewBtn != null))
		{
			try
			{
				RemoteItem notificationItem = RemoteItem.fetch(AdlApp.getInstance().getAccountName(), notificationsId);
				long notificationLastViewed = AdlApp.getInstance().getPrefs().getLong("notificationslastviewed." + notificationsId, 0L);
				long notificationLastEnquired = AdlApp.getInstance().getPrefs().getLong("notificationslastenquired." + notificationsId, 0L);

				// Two timestamps are compared: last viewed sets the icon and last enquired decides
				// the dialog, so answering the prompt leaves the icon on until the notifications
				// are viewed.
				this.controller.newNotifications = (notificationLastViewed < notificationItem.getDate().getTime());
				hasNewNotifications = notificationLastEnquired < notificationItem.getDate().getTime();
				this.controller.activity.runOnUiThread(new NotificationIconUpdater(this, notificationViewBtn));
			}
			catch (HttpStatusException e)
			{
				// A 404 means there is no notifications item yet; the flags keep their previous
				// values.
				if (e.getStatusCode() != 404)
					throw e;
			}
		}
		return hasNewNotifications;
	}
}
