/*
 * Checks the download screens: the confirm dialog, the copy kept by DownloadStorage, and the
 * intent that opens it. copy maps a file name under the server's /files path to its local file, so
 * the copy can be compared with its source under stubs/data/files. confirm checks the dialog text,
 * presses a button and waits for the task. In job62 the second Reader open relies on the copy
 * stored by the first, so the order of steps matters.
 */
package com.dalralia.android.common.adl.ui.download;

import static com.dalralia.android.common.adl.ui.activity.ScreenFlow.startScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The download jobs (62, 63), from Home of the stand-in's Field Tools applet behind the licence: its Reader (a PDF)
 * and Video screens, and a document that the stand-in does not have.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends OnFieldHome {
	private File copy(String name) {
		// Looks up the local file for the download URL built from the server's base URL. The file
		// need not exist, which job62 checks with exists().
		return DownloadStorage.getInstance().getDownloadFile(server.getBaseUrl() + "/files/" + name);
	}

	/** Answers the download's confirm dialog and waits for its task to end. */
	private static void confirm(final DownloadFileActivity download, int button) throws Exception {
		// The expected text includes the screen's own type name, so documents and videos share
		// this check.
		assertEquals("To view this " + download.getTypeName() + ", it must downloaded onto your device.  This may take some time.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Returns once no task runs, so the stored file or the error is in place for the next
		// assertion.
		waitUntil(() -> !download.delegate.isTaskRunning());
	}

	@Test
	public void job62DownloadDocumentsAndVideosAndOpenThem() throws Exception {
		DownloadDocumentActivity pdf = open(startScreen(home, "Reader"));
		confirm(pdf, DialogInterface.BUTTON_POSITIVE);
		// A byte-for-byte comparison with the source shows the whole document was written.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/guide.pdf").toPath()), Files.readAllBytes(copy("guide.pdf").toPath()));
		Intent view = nextScreen(pdf);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent points at the stored file itself, with the PDF MIME type, for a viewer
		// app to open.
		assertEquals(Uri.fromFile(copy("guide.pdf")), view.getData());
		assertEquals("application/pdf", view.getType());

		// A stored copy opens at once.
		DownloadDocumentActivity again = open(startScreen(home, "Reader"));
		// No dialog is answered here. With a copy already stored, the next screen is the viewer
		// intent at once.
		assertEquals(Uri.fromFile(copy("guide.pdf")), nextScreen(again).getData());

		DownloadVideoActivity video = open(startScreen(home, "Video"));
		// Declining finishes the screen and stores nothing.
		confirm(video, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(video.isFinishing());
		assertFalse(copy("video.mp4").exists());
		video = open(startScreen(home, "Video"));
		confirm(video, DialogInterface.BUTTON_POSITIVE);
		assertEquals("video/mp4", nextScreen(video).getType());
		// Only the lengths are compared for the video, unlike the full comparison for the PDF.
		assertEquals(new File("stubs/data/files/video.mp4").length(), copy("video.mp4").length());

		// An error answer is shown, and nothing is stored or opened.
		DownloadIntents.startDownload(home, server.getBaseUrl() + "/files/missing.pdf", "Missing", false, null, false);
		DownloadDocumentActivity missing = open(nextScreen(home));
		confirm(missing, DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, missing.findViewById(ViewIds.error).getVisibility());
		assertTrue(((TextView) missing.findViewById(ViewIds.error_message)).getText().length() > 0);
		assertFalse(copy("missing.pdf").exists());
		// The file with the ".dwnld" suffix must not remain either, so a failed download leaves
		// neither file behind.
		assertFalse(new File(copy("missing.pdf").getPath() + ".dwnld").exists());
		assertNull(shadowOf(missing).getNextStartedActivity());
	}

	@Test
	public void job63InstallAMissingViewer() throws Exception {
		// With checkActivities on, starting an intent that no activity resolves fails. No PDF
		// viewer is registered and only the store intent is added below, so the screen finds no
		// viewer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "Store";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);

		DownloadDocumentActivity pdf = open(startScreen(home, "Reader"));
		confirm(pdf, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Could not find a PDF viewer to display this document.  Download one from Google Play?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the offer starts the registered store intent, and the screen then finishes.
		assertEquals("market://details?id=com.adobe.reader", nextScreen(pdf).getDataString());
		assertTrue(pdf.isFinishing());
	}
}
