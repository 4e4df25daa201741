/*
 * Holds the StubServer that a test starts, and stops it after each test once pending main-looper
 * work has drained.
 */
package com.dalralia.android.common.adl.ui.init;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.After;

import stubs.StubServer;

/** Base of the tests against the stand-in server: the test starts it (InitFlow.startServer), it is stopped after each test. */
public abstract class OnStandIn {
	protected StubServer server;

	/**
	 * Lets the screens' background work still under way (icon loads) end and reach its views first, so that none of
	 * it is left on the main looper for the next test.
	 */
	@After
	public void stopStandIn() throws Exception {
		// Each of the five rounds runs 50 ms of looper time and then sleeps 20 ms of real time.
		// The sleep lets background threads post their results, which idling alone would not wait
		// for.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		server.stop();
	}
}
