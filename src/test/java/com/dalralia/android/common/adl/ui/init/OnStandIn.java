package com.dalralia.android.common.adl.ui.init;

import org.junit.After;

import stubs.StubServer;

/** Base of the tests against the stand-in server: the test starts it (InitFlow.startServer), it is stopped after each test. */
public abstract class OnStandIn {
	protected StubServer server;

	@After
	public void stopStandIn() {
		server.stop();
	}
}
