/*
 * Gives job tests a Home screen to start from, with a per-class hook that runs in between the
 * server start and the Home open.
 */
package com.dalralia.android.common.adl.ui.init;

import com.dalralia.android.common.adl.ui.home.HomeActivity;

import org.junit.Before;

/**
 * Base of the job tests that start from Home of the stand-in's Field Tools applet behind the licence: before each test
 * the stand-in is started on a free port and Home opened (InitFlow.openFieldHome); after it the stand-in is stopped.
 */
public abstract class OnFieldHome extends OnStandIn {
	protected HomeActivity home;

	@Before
	public void startStandInAndOpenHome() throws Exception {
		server = InitFlow.startServer();
		// Runs before openFieldHome, so anything the hook puts in preferences is already in place
		// when the start-up chain reads it.
		beforeHome();
		home = InitFlow.openFieldHome();
	}

	/** What the test class sets up after the stand-in starts and before Home opens (nothing by default). */
	protected void beforeHome() throws Exception {
	}
}
