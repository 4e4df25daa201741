/*
 * Checks that CmsValue keeps each kind of value through JSON, and that RpcClient hands back an
 * XML-RPC response as CmsValue objects. The first test wraps a number, boolean, string, date and
 * list in a map. It serializes the map, parses the text, serializes it again and reads it back
 * from bytes, so both the text parse path and the byte parse path run. The second test starts a
 * loopback HTTP server that always answers one fixed methodResponse, and checks that the struct
 * member arrives as a map of CmsValue.
 */
package com.dalralia.android.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drupal nodes travel as JSON in intent extras and the node cache, and come from XML-RPC calls. */
@RunWith(RobolectricTestRunner.class)
public class CmsValueTest {

	@Test
	public void jsonRoundTripKeepsEveryType() {
		Map node = new HashMap();
		node.put("rating", new CmsValue(0.0));
		node.put("ratingCount", new CmsValue(3));
		node.put("secureDocument", new CmsValue(true));
		// The title holds a quote pair and a non-ASCII character, so both escaping and the
		// decoding of the bytes are exercised.
		node.put("title", new CmsValue("Q\"1\" \u00e9"));
		// The instant has no milliseconds part, so a JSON form with whole seconds is enough for
		// getTime to match exactly.
		node.put("changed", new CmsValue(new Date(1330597230000L)));
		node.put("taxonomy", new CmsValue(Arrays.asList(new CmsValue("12"))));

		// The conversions run in order: toJson, parse, toJson again, getBytes with the platform
		// charset, fromBytes, then asMap. A value kind lost at any step fails one of the
		// assertions below.
		Map back = CmsValue.fromBytes(CmsValue.parse(new CmsValue(node).toJson()).toJson().getBytes()).asMap();
		assertEquals(0.0, ((CmsValue) back.get("rating")).getDouble(), 0);
		assertEquals(3, ((CmsValue) back.get("ratingCount")).getInt());
		assertTrue(((CmsValue) back.get("secureDocument")).getBoolean());
		assertEquals("Q\"1\" \u00e9", ((CmsValue) back.get("title")).asString());
		assertEquals(1330597230000L, ((CmsValue) back.get("changed")).getDate().getTime());
		// The list elements come back as CmsValue and not as raw strings, hence the cast before
		// getString.
		assertEquals("12", ((CmsValue) ((CmsValue) back.get("taxonomy")).getList().get(0)).getString());
	}

	@Test
	public void rpcCallResultsAreJsonValuesThroughout() throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 takes the default. Binding to
		// loopback keeps the server off other interfaces.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every request to /xmlrpc gets the same response, whatever method or params it carries.
		server.createContext("/xmlrpc", ex -> {
			byte[] body = ("<methodResponse><params><param><value><struct><member><name>sessid</name>"
					+ "<value><string>abc</string></value></member></struct></value></param></params></methodResponse>").getBytes("UTF-8");
			// The length sent is the byte count of the UTF-8 body, which is why the body is
			// encoded first.
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			List params = new ArrayList();
			params.add(new CmsValue("node"));
			// The URL uses the port the server actually bound.
			List result = RpcClient.call("http://127.0.0.1:" + server.getAddress().getPort() + "/xmlrpc", "system.connect", params);
			// The first result element is the struct as a CmsValue, and its member value is itself
			// a CmsValue holding the string.
			assertEquals("abc", ((CmsValue) ((CmsValue) result.get(0)).asMap().get("sessid")).asString());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
