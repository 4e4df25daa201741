/*
 * Checks RemoteItem.fetch against LocalServer. The config's DalraliaMobileForceBaseUrl is pointed
 * at the server, and an account plus an item path then map to {base}/{account}/items/{path}. A
 * found item gives its body as content and its Last-Modified header as its date, while a 404 comes
 * out as HttpStatusException.
 */
package com.dalralia.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.AssetProperties;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remote items (notification feeds, version and cache checks, community pages) read from the account on the server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteItemTest {
	private final LocalServer server;

	public RemoteItemTest() throws Exception {
		server = new LocalServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void itemHasContentAndDateAndMissingOneIs404() throws Exception {
		// AssetProperties keeps its values in a private field, so reflection is used to put the
		// base URL override into the app's config.
		Field f = AssetProperties.class.getDeclaredField("properties");
		f.setAccessible(true);
		((Properties) f.get(AdlApp.getInstance().getConfig())).setProperty("DalraliaMobileForceBaseUrl", server.url("/api"));
		// The body looks like a page with feed markup inside a comment, and the item must hand it
		// back unchanged rather than parsed.
		server.answer("/api/demo/items/news/feed", 200, "<html><!--<rss/>--></html>",
				"Last-Modified", "Thu, 01 Mar 2012 10:20:30 GMT");
		server.answer("/api/demo/items/gone", 404, "");

		RemoteItem item = RemoteItem.fetch("demo", "news/feed");
		assertEquals("<html><!--<rss/>--></html>", item.getContent());
		// The date is the Last-Modified header's instant in milliseconds.
		assertEquals(1330597230000L, item.getDate().getTime());

		try {
			RemoteItem.fetch("demo", "gone");
			fail();
		} catch (HttpStatusException e) {
			assertEquals(404, e.getStatusCode());
		}
	}
}
