/*
 * Checks ResponseCache's three reads against LocalServer and uses the hit counter to see which
 * reads touch the network. lookup reads only what is stored. get and fetch go to the server on a
 * miss and store the answer. A refused connection makes get return null but makes fetch throw
 * StreamException. A 404 throws HttpStatusException and stores nothing.
 */
package com.dalralia.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Caches such as "bitmap" and "appletSelectors": get and fetch read through to the server, lookup reads the disk only. */
@RunWith(RobolectricTestRunner.class)
public class ResponseCacheTest {
	private final LocalServer server;
	private final ResponseCache cache;

	public ResponseCacheTest() throws Exception {
		server = new LocalServer();
		cache = new ResponseCache("test", RuntimeEnvironment.getApplication().getCacheDir(), -1L, -1L,
				RuntimeEnvironment.getApplication(), -1L);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void fetchesOnceThenServesFromDiskWhileLookupNeverFetches() throws Exception {
		server.answer("/selector.xml", 200, "<selector/>");
		String url = server.url("/selector.xml");

		// On an empty cache, lookup gives null and makes no request.
		assertNull(cache.lookup(url));
		assertEquals(0, server.hits.get());

		assertEquals("<selector/>", new String(cache.get(url), "UTF-8"));
		// fetch after get is served from what get stored, so the server saw only one request.
		assertEquals("<selector/>", new String(cache.fetch(url), "UTF-8"));
		assertEquals(1, server.hits.get());
		// lookup now finds the stored copy, still without the network.
		assertEquals("<selector/>", new String(cache.lookup(url), "UTF-8"));
	}

	@Test
	public void missWithoutNetworkOrOnServerError() throws Exception {
		String offline = LocalServer.refusedUrl();
		// With no server listening, get gives null instead of throwing.
		assertNull(cache.get(offline));
		try {
			cache.fetch(offline);
			fail();
		} catch (StreamException expected) {
		}

		// A missing image must come out as a 404, so that ImageLoader falls back to the plain URL.
		server.answer("/iconiPad.png", 404, "");
		try {
			cache.fetch(server.url("/iconiPad.png"));
			fail();
		} catch (HttpStatusException e) {
			assertEquals(404, e.getStatusCode());
		}
		// The 404 left nothing in the cache for lookup to find.
		assertNull(cache.lookup(server.url("/iconiPad.png")));
	}
}
