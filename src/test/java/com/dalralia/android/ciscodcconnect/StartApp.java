/*
 * Drives the app end to end under Robolectric, as a runnable command rather than a check. start
 * boots the stub server, then loops: it builds the activity named by the latest intent, lets
 * waitForNext run the main looper until that activity launches another one or settles, and prints
 * it. save draws the last screen reached to a PNG. print keeps the static initSteps counter across
 * screens, so each init log line appears only once.
 */
package com.dalralia.android.ciscodcconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalralia.android.common.adl.ui.AdlApp;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.StubServer;

/**
 * The start command (not a test): starts the stand-in server on port 8089 (info.properties points
 * the app there) and the app from the manifest's launcher under Robolectric, follows the screens it
 * opens until one waits for the user, prints each screen and saves a PNG of the last one.
 * Options: -Daccount=NAME (an account of the stand-in, e.g. secure), -Dstart.png=FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(8089);
		try {
			// The account preference is written before the first activity is created, so the app
			// starts with that account already chosen.
			if (System.getProperty("account") != null) {
				AdlApp.getInstance().getPrefs().putString("account", System.getProperty("account"));
			}
			Context app = RuntimeEnvironment.getApplication();
			Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity screen = null;
			while (next != null) {
				// Each pass builds the activity class named in the previous intent and passes that
				// intent along so its extras arrive; setup runs it through create, start and
				// resume.
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				next = waitForNext(screen);
				print(screen);
			}
			save(screen, new File(System.getProperty("start.png", "target/start-screen.png")));
		} finally {
			// Stops the server even when a screen throws, so port 8089 is free for the next run.
			server.stop();
		}
	}

	/**
	 * Runs the app until the screen opens another one, or until it waits for the user: no new
	 * screen for 3 s (the splash screen waits for its init thread, up to 60 s, unless it shows a
	 * dialog).
	 */
	private static Intent waitForNext(Activity screen) throws InterruptedException {
		long start = System.currentTimeMillis();
		// The splash screen is recognised by its simple class name InitActivity; only it gets the
		// longer wait.
		boolean splash = screen.getClass().getSimpleName().equals("InitActivity");
		while (true) {
			// Advances the paused main looper by 100 ms of simulated time, running posted work and
			// delayed messages that fall due in that time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			long waited = System.currentTimeMillis() - start;
			Dialog dialog = ShadowDialog.getLatestDialog();
			boolean dialogShown = dialog != null && dialog.isShowing();
			// Gives up after 60 s in every case. After 3 s, an ordinary screen, or the splash
			// screen once it shows a dialog, is taken to be waiting for the user.
			if (waited > 60000 || waited > 3000 && (!splash || dialogShown)) {
				return null;
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Number of init log lines already printed; it is static so that lines logged during earlier
	 * screens are not printed again.
	 */
	private static int initSteps;

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
		System.out.println("   title: " + screen.getTitle());
		java.util.List<ShadowLog.LogItem> steps = ShadowLog.getLogsForTag("com.dalralia.android.common.adl.ui.init.InitThread");
		// Prints only the entries added since the previous call.
		for (; initSteps < steps.size(); initSteps++) {
			System.out.println("   " + steps.get(initSteps).msg);
		}
		printTexts(screen.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty texts are printed; a TextView subclass such as Button is shown under its
		// own class name.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static void save(Activity screen, File file) throws Exception {
		View root = screen.getWindow().getDecorView();
		// A window that was never laid out has width zero. It is measured and laid out to the
		// display size so that the bitmap can be created with real dimensions.
		if (root.getWidth() == 0) {
			int w = screen.getResources().getDisplayMetrics().widthPixels;
			int h = screen.getResources().getDisplayMetrics().heightPixels;
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates the folder of the target file first, such as target for the default path.
		file.getAbsoluteFile().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("screen saved to " + file.getAbsolutePath());
	}
}
