/*
 * Follows one document download from the Library list. The Reader row is tapped, the server's file
 * rate is set from the file's size, and the download is confirmed in its dialog. The test then
 * waits until the determinate progress bar has moved. Next it presses Abort and checks how fast
 * the screen closes and that no file is left. Dialogs are found by scanning all shown ones,
 * because other screens may have dialogs open too.
 */
package com.dalralia.android.common.adl.ui.activity;

import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.dalralia.android.common.adl.ui.download.DownloadDocumentActivity;
import com.dalralia.android.common.adl.ui.download.DownloadStorage;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 45: a long task shows its progress while it runs, and Abort stops it at once. Run on the Library's PDF, which
 * the stand-in sends slowly.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressJobsTest extends OnFieldHome {
	@Test
	public void job45DownloadShowsProgressAndAbortStopsItAtOnce() throws Exception {
		ListAdlScreenActivity list = open(ScreenFlow.startScreen(home, "Library"));
		ListView rows = list.getListView();
		int reader = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object row = rows.getAdapter().getItem(i);
			// The last row whose screen is named Reader wins; URL rows have no screen and are
			// skipped.
			if (row instanceof ScreenTarget && ((ScreenTarget) row).getScreen() != null
					&& ((ScreenTarget) row).getScreen().getName().equals("Reader")) {
				reader = i;
			}
		}
		rows.performItemClick(null, reader, reader);
		Intent download = nextScreen(list);
		assertEquals(DownloadDocumentActivity.class.getName(), download.getComponent().getClassName());

		// The expected size is read from the same file in the repository's stubs folder that the
		// server sends.
		long size = new File("stubs/data/files/guide.pdf").length();
		// A third of the file length, at least 1, becomes the server's rate for files; a
		// 90000-byte file gives 30000.
		server.filesRate = (int) Math.max(size / 3, 1);
		final Activity screen = open(download);
		// Home may show its own prompts meanwhile: the screen's dialogs are looked for among all shown ones
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only an AlertDialog that is showing and whose positive button reads Download is
			// confirmed.
			if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) != null
					&& "Download".equals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString())) {
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		final ProgressDialog[] bar = new ProgressDialog[1];
		waitUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// Indeterminate spinners are passed over; the bar that counts bytes is the
				// determinate one.
				if (d instanceof ProgressDialog && d.isShowing() && !((ProgressDialog) d).isIndeterminate()) {
					bar[0] = (ProgressDialog) d;
				}
			}
			return bar[0] != null && bar[0].getProgress() > 0;
		});
		// The maximum is the full file length and the progress is below it, so the download is
		// caught part way.
		assertEquals(size, bar[0].getMax());
		assertTrue(bar[0].getProgress() < size);

		long aborted = System.currentTimeMillis();
		// The progress dialog's positive button is the Abort control.
		bar[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(screen::isFinishing);
		// Abort must finish the screen in under 1500 ms, measured from the click.
		assertTrue("abort took " + (System.currentTimeMillis() - aborted) + " ms", System.currentTimeMillis() - aborted < 1500);
		// The partial file is gone once the download is aborted.
		assertFalse(DownloadStorage.getInstance().getDownloadFile(download.getStringExtra("url")).exists());
	}
}
