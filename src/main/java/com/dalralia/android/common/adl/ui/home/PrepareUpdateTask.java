/*
 * Fetches the app version string in the background, then on the activity either shows the error as
 * a toast or passes the string to a forced version check. That check shows the update dialog
 * whenever the string has at least two parts.
 */
package com.dalralia.android.common.adl.ui.home;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

public class PrepareUpdateTask extends AdlTask
{
	private String updateVersion;

	@Override
	public void runInBackground()
	{
		this.updateVersion = HomeDialogController.resolveUrl(AdlApp.getInstance().getConfig().getValue("DalraliaAppVersion"), true);
	}

	@Override
	public void deliverResult(Activity a)
	{
		HomeActivity activity = (HomeActivity)a;
		// Toast length 1 is Toast.LENGTH_LONG.
		if (getError() != null)
			Toast.makeText(activity, ErrorMessages.getMessage(getError()), 1).show();
		else
			activity.getLifecycleHelper().checkAppVersion(this.updateVersion, true);
	}
}
