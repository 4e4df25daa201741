/*
 * Tests Home's options menu and its Back key, reaching Home through InitFlow, with each test
 * starting its own StubServer. settingsShown rebuilds the menu on a RoboMenu the way the framework
 * does, create then prepare, so visibility set in either method counts. job11 walks the settings
 * list by position and follows Switch applet through init back to a Home that asks for an applet.
 */
package com.dalralia.android.common.adl.ui.home;

import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.openFieldHome;
import static com.dalralia.android.common.adl.ui.init.InitFlow.openHome;
import static com.dalralia.android.common.adl.ui.init.InitFlow.runInit;
import static com.dalralia.android.common.adl.ui.init.InitFlow.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.applet.SetAppletActivity;
import com.dalralia.android.common.adl.ui.binder.BinderListActivity;
import com.dalralia.android.common.adl.ui.download.DownloadStorage;
import com.dalralia.android.common.adl.ui.init.EditLicenseActivity;
import com.dalralia.android.common.adl.ui.init.EditSettingsActivity;
import com.dalralia.android.common.adl.ui.init.InitActivity;
import com.dalralia.android.common.adl.ui.init.OnStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's options menu: the settings menu and its actions, its hiding by the ADL; and quitting with Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuJobsTest extends OnStandIn {
	/** Whether Home's options menu shows Settings. */
	private static boolean settingsShown(HomeActivity home) {
		// A fresh RoboMenu per call, so an earlier test's menu state cannot leak in.
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onPrepareOptionsMenu(menu);
		return menu.findItem(ViewIds.homeMenu_settings).isVisible();
	}

	@Test
	public void job11SettingsMenuOpensOptionsFilesFlushesAndSwitchesApplet() throws Exception {
		server = startServer();
		HomeActivity home = openFieldHome();
		assertTrue(settingsShown(home));
		shadowOf(home).clickMenuItem(ViewIds.homeMenu_settings);
		Intent next = shadowOf(home).getNextStartedActivity();
		SettingsHomeActivity menu = open(next);
		ListView list = menu.getListView();
		List<String> titles = new ArrayList<String>();
		// getView with a null convertView builds each row anew to read its title.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(ViewIds.title)).getText().toString());
		}
		assertEquals("[Edit options, Files, Switch applet, Flush downloaded files]", titles.toString());

		// Positions follow the titles asserted above: 0 Edit options, 1 Files, 2 Switch applet, 3
		// Flush downloaded files.
		list.performItemClick(null, 0, 0);
		assertEquals(EditSettingsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 1, 1);
		assertEquals(BinderListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// An empty file at the download path is enough for isCached to report the URL as cached
		// before the flush.
		String url = server.getBaseUrl() + "/files/guide.pdf";
		File download = DownloadStorage.getInstance().getDownloadFile(url);
		download.getParentFile().mkdirs();
		new FileOutputStream(download).close();
		assertTrue(DownloadStorage.getInstance().isCached(url));
		list.performItemClick(null, 3, 3);
		assertFalse(DownloadStorage.getInstance().isCached(url));
		assertEquals("Flushed all downloaded files.", ShadowToast.getTextOfLatestToast());

		// Switch applet finishes the settings screen and starts Home again.
		list.performItemClick(null, 2, 2);
		assertTrue(menu.isFinishing());
		// Home restarts the init from onCreate and finishes there; as on a device, a finished Home is not resumed
		Intent init = nextScreen(Robolectric.buildActivity(HomeActivity.class, nextScreen(menu)).create().get());
		assertEquals(EditLicenseActivity.class.getName(), runInit(init).getComponent().getClassName());
		// behind the licence again, as InitFlow does: Home now asks for an applet
		AdlApp.getInstance().setLicenseValid(true);
		next = runInit(new Intent(AdlApp.getInstance(), InitActivity.class).putExtra("op", 2009));
		// Switching cleared the applet, so the new Home starts the applet list.
		assertEquals(SetAppletActivity.class.getName(), nextScreen(open(next)).getComponent().getClassName());
	}

	@Test
	public void hidesettingsHidesTheSettingsMenu() throws Exception {
		server = startServer();
		// With territory West and the Sales app, the ADL hides Settings.
		AdlApp.getInstance().getPrefs().putString("territory", "West");
		openHome(null, "Sales", null);
		assertFalse(settingsShown(open(new Intent(AdlApp.getInstance(), HomeActivity.class))));
	}

	@Test
	public void job12BackOnHomeAsksAndYesQuits() throws Exception {
		server = startServer();
		HomeActivity home = openFieldHome();
		home.onBackPressed();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Are you sure you want to quit this application?", dialog.getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the dialog's button handling run before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());

		home.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}
}
