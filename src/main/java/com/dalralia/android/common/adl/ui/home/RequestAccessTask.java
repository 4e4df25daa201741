/*
 * Two-phase task. runInBackground builds a GET URL from the applet's "request-access-service"
 * value and parses the UTF-8 body as a JSON object. deliverResult then either shows the error
 * message in a toast or hands the object to HomeActivity.
 */
package com.dalralia.android.common.adl.ui.home;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.PreferenceStore;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpRequests;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the applet's "request-access-service" for access for the current user, with the same
 * parameters that requestAccess sends to a request-access URL. The service answers with a JSON
 * object, which the home activity shows.
 */
public class RequestAccessTask extends AdlTask
{
	private JSONObject response;

	@Override
	public void runInBackground() throws IOException, JSONException
	{
		Applet applet = AdlApp.getInstance().getAppletStore();
		PreferenceStore prefs = AdlApp.getInstance().getPrefs();
		String userName = AdlApp.getInstance().getUserData().getUserName();
		// Each value is URL-encoded as UTF-8. A missing email, mobile or user name is sent as an
		// empty parameter rather than left out. The service value gets "?" appended as it is, so
		// it must not already carry a query string.
		String url = applet.getValue("request-access-service") + "?appletName="
				+ URLEncoder.encode(applet.getName(), "UTF-8")
				+ "&appletShortName=" + URLEncoder.encode(applet.getShortName(), "UTF-8")
				+ "&email=" + URLEncoder.encode(prefs.getString("email", ""), "UTF-8")
				+ "&phone=" + URLEncoder.encode(prefs.getString("mobile", ""), "UTF-8")
				+ "&fullName=" + URLEncoder.encode(userName != null ? userName : "", "UTF-8");
		// A body that is not a JSON object makes the constructor throw JSONException, which
		// runInBackground declares.
		this.response = new JSONObject(EntityUtils.toString(HttpRequests.get(url), "UTF-8"));
	}

	@Override
	public void deliverResult(Activity a)
	{
		if (getError() != null)
			Toast.makeText(a, ErrorMessages.getMessage(getError()), Toast.LENGTH_LONG).show();
		else
			((HomeActivity)a).showServerResponse(this.response);
	}
}
