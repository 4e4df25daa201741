/*
 * Checks HttpRequests against LocalServer. get and getEntity turn a non-2xx reply into
 * HttpStatusException, while execute returns the response whatever its status. A refused
 * connection becomes StreamException from both fetchEntity and execute. Each test gets its own
 * server, and the @After method stops it.
 */
package com.dalralia.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule the network jobs rest on: which answers come back, which become HttpStatusException, and that no answer is StreamException. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {
	private final LocalServer server;

	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh server on its own port.
	 */
	public HttpRequestsTest() throws Exception {
		server = new LocalServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void getThrowsForNon2xxWhileExecuteHandsItBack() throws Exception {
		server.answer("/ok", 200, "1.2|http://localhost/app");
		server.answer("/missing", 404, "No such item");
		server.answer("/broken", 500, "");

		assertEquals("1.2|http://localhost/app", EntityUtils.toString(HttpRequests.get(server.url("/ok"))));

		HttpStatusException missing = statusError(server.url("/missing"));
		assertEquals(404, missing.getStatusCode());
		// A non-empty body becomes the error message.
		assertEquals("No such item", missing.getErrorMessage());

		HttpStatusException broken = statusError(server.url("/broken"));
		assertEquals(500, broken.getStatusCode());
		// With an empty body, the error message falls back to the status reason phrase.
		assertEquals("Internal Server Error", broken.getErrorMessage());

		// execute does not throw for a 500, so the caller reads the status itself.
		assertEquals(500, HttpRequests.execute(new HttpGet(server.url("/broken"))).getStatusLine().getStatusCode());
	}

	@Test
	public void refusedConnectionIsStreamException() throws Exception {
		// Nothing listens on this port, so the connection is refused at once rather than timing
		// out.
		String url = LocalServer.refusedUrl();
		try {
			HttpRequests.fetchEntity(url);
			fail();
		} catch (StreamException expected) {
		}
		try {
			HttpRequests.execute(new HttpGet(url));
			fail();
		} catch (StreamException expected) {
		}
	}

	/**
	 * Returns the exception that getEntity throws. A normal return fails the test, and any other
	 * exception propagates out of the test.
	 */
	private static HttpStatusException statusError(String url) throws Exception {
		try {
			HttpRequests.getEntity(url);
		} catch (HttpStatusException e) {
			return e;
		}
		throw new AssertionError("no HttpStatusException for " + url);
	}
}
