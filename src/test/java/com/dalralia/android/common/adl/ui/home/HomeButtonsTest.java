/*
 * Builds a home screen from preferences alone. openHome writes an initialized app definition and a
 * signed-in user with one role, runs the application's onCreate again so it reads them, and starts
 * HomeActivity. The acl argument sets the role the applet requires, so each test can put the user
 * outside or inside it before pressing a header button.
 */
package com.dalralia.android.common.adl.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.PreferenceStore;
import com.dalralia.android.common.adl.ui.notification.ViewNotificationsActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home header buttons do their own jobs: request access asks for access, the bell opens the
 * notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeButtonsTest {

	private HomeActivity openHome(String acl) {
		AdlApp app = AdlApp.getInstance();
		PreferenceStore prefs = app.getPrefs();
		prefs.putString("savedAppInitialized", "1");
		// The applet holds a request-access URL and a notifications property, and its acl is the
		// only part the tests change.
		prefs.putString("savedAdl", "<app adl=\"1\" name=\"Demo\"><applet name=\"Main\" shortname=\"main\" acl=\"" + acl + "\">"
				+ "<prop key=\"request-access-url\">http://localhost/req</prop><prop key=\"notifications\">main-news</prop>"
				+ "<screens title=\"Main\" type=\"grid3\"/><screen type=\"web\" name=\"A\" url=\"http://localhost/a\"/>"
				+ "<screen type=\"web\" name=\"B\" url=\"http://localhost/b\"/></applet></app>");
		prefs.putString("defaultAppletName", "Main");
		prefs.putString("savedUserInitialized", "1");
		prefs.putString("savedUserRoles", "[\"staff\"]");
		prefs.putString("savedUserName", "Ann");
		// onCreate runs after the preferences are written, so the app loads this definition and
		// user.
		app.onCreate();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@Test
	public void requestAccessButtonRequestsAccess() {
		// The user's only role is staff, so an admin acl leaves the applet outside their roles.
		HomeActivity home = openHome("admin");
		home.findViewById(ViewIds.requestAccess).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		// The request URL gets the applet's name and short name added as query parameters.
		assertTrue(next.getStringExtra("url").startsWith("http://localhost/req?appletName=Main&appletShortName=main"));
	}

	@Test
	public void notificationButtonOpensNotifications() {
		// Here the acl matches the user's role, so the applet is open to them.
		HomeActivity home = openHome("staff");
		home.findViewById(ViewIds.notificationButton).performClick();
		assertEquals(ViewNotificationsActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
