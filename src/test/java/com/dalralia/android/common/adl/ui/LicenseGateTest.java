/*
 * Runs the licence checks against an HTTP server on a free local port that always answers with a
 * refusal. It also checks the ACL rules that a valid licence extends. The @Before method starts
 * the server and uses reflection to point the app's DalraliaLicenseService setting at it, so every
 * renewLicense call in the tests reaches this server. The second test shows which ACL entries pass
 * for a staff user before and after setLicenseValid(true).
 */
package com.dalralia.android.common.adl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalralia.android.common.adl.AccessControlList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The licence gate against a licence service on this machine that refuses, as the real one's
 * stand-in does; and the ACL rules that a valid licence widens.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseGateTest {
	private HttpServer server;
	/**
	 * Written by the server's handler thread on each request, so the test can check which key was
	 * sent.
	 */
	private String lastQuery;

	@Before
	public void startRefusingLicenceService() throws Exception {
		// Port 0 lets the system pick a free port, which is read back later from getAddress;
		// backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/license", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				lastQuery = exchange.getRequestURI().getRawQuery();
				// The reply is key=value lines; the test expects status to end up in lic.status
				// and reason under the key reason.
				byte[] body = "status=refused\nreason=No licence for this device\n".getBytes("ISO-8859-1");
				// The exact body length is given, so the response is sent with a fixed length
				// rather than chunked.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		// The config keeps its settings in a private Properties field, so reflection is the way
		// in; it must run after start so the chosen port is known.
		Field config = AssetProperties.class.getDeclaredField("properties");
		config.setAccessible(true);
		((Properties) config.get(AdlApp.getInstance().getConfig())).setProperty("DalraliaLicenseService",
				"http://localhost:" + server.getAddress().getPort() + "/license");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void refusedLicenceKeepsTheGateClosed() {
		AdlApp app = AdlApp.getInstance();
		PreferenceStore prefs = app.getPrefs();
		// A premium ACL is put in place first, so the test can see the refusal remove it.
		prefs.putString("lic.acl", "premium");

		assertFalse(app.renewLicense("KEY-1"));
		assertTrue(lastQuery.contains("key=KEY-1"));
		assertEquals("refused", prefs.getString("lic.status", null));
		assertEquals("No licence for this device", prefs.getString("reason", null));
		assertEquals(null, prefs.getString("lic.acl", null));
		assertFalse(app.isLicenseValid());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// checkLicense with a real activity and no callback also reports the gate as closed.
		assertFalse(app.checkLicense(activity, null));

		// the stored key is sent again; a service that cannot be reached refuses too
		assertFalse(app.renewLicense(null));
		assertTrue(lastQuery.contains("key=KEY-1"));
		server.stop(0);
		// With the server stopped the connection fails; renewal still returns false and never
		// stores success.
		assertFalse(app.renewLicense(null));
		assertNotEquals("success", prefs.getString("lic.status", null));
		assertFalse(app.isLicenseValid());
	}

	@Test
	public void isAllowedFollowsAclRulesAndLicence() {
		AdlApp app = AdlApp.getInstance();
		app.getPrefs().putString("savedUserInitialized", "1");
		app.getPrefs().putString("savedUserRoles", "[\"staff\"]");
		app.getPrefs().putString("lic.acl", "premium");
		// onCreate rebuilds the user from the saved staff role.
		app.onCreate();
		UserDataManager user = app.getUserData();

		// A null list allows everyone, and a leading ! denies the role it names; premium is
		// granted only through lic.acl while the licence is valid.
		assertTrue(user.isAllowed(null));
		assertTrue(user.isAllowed(new AccessControlList("staff")));
		assertFalse(user.isAllowed(new AccessControlList("!staff")));
		assertFalse(user.isAllowed(new AccessControlList("premium")));
		// A comma list passes only when every entry passes: staff alone is not enough while
		// premium is withheld.
		assertFalse(user.isAllowed(new AccessControlList("staff,premium")));

		app.setLicenseValid(true);
		assertTrue(user.isAllowed(new AccessControlList("premium")));
		assertTrue(user.isAllowed(new AccessControlList("staff,premium")));
		// A valid licence adds only the roles listed in lic.acl, so gold stays denied.
		assertFalse(user.isAllowed(new AccessControlList("gold")));
	}
}
