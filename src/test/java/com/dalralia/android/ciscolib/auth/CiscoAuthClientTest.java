/*
 * Checks that the auth client signs in and then reads a user profile from a local HTTP server that
 * answers with fixed XML bodies. The constructor starts the server on a free loopback port with
 * one handler per path. The test points the client at those paths, and the After method stops the
 * server.
 */
package com.dalralia.android.ciscolib.auth;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The CCO sign-in against a local stand-in of the sign-in service: the profile carries the CCO ID and address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CiscoAuthClientTest {
	private final HttpServer http;

	public CiscoAuthClientTest() throws Exception {
		// Port 0 lets the system pick a free port, which the test reads back through getAddress; a
		// backlog of 0 takes the default.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		answer("/auth", "<AcknowledgeAuthenticationResponse><reasoncode>success</reasoncode><provisionstatus>provisioned</provisionstatus></AcknowledgeAuthenticationResponse>");
		answer("/profile", "<profile><reasoncode>success</reasoncode><userid>jdoe</userid><street>1 Main St</street><email>jdoe@example.com</email></profile>");
		http.start();
	}

	private void answer(String path, String body) {
		// The body bytes are computed once and reused for every request; their length is sent as
		// Content-Length so that the client knows where the body ends.
		final byte[] bytes = body.getBytes();
		http.createContext(path, ex -> {
			ex.sendResponseHeaders(200, bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		});
	}

	@After
	public void stop() {
		// A delay of 0 stops the server at once, without waiting for exchanges in progress.
		http.stop(0);
	}

	@Test
	public void profileHasCcoIdAndAddress() throws Exception {
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		CiscoAuthClient client = new CiscoAuthClient(RuntimeEnvironment.getApplication());
		client.authenticate("app", base + "/auth", "jdoe", "secret");
		CcoUserProfile profile = client.getUserProfile(base + "/profile");
		assertEquals("jdoe", profile.ciscoId);
		assertEquals("1 Main St", profile.address1);
		assertEquals("jdoe@example.com", profile.email);
	}
}
