/*
 * Parses a small ADL document that covers properties, authentication inputs, and an applet with
 * list, tabs and form screens, then checks where each part lands in the model. A second test feeds
 * in broken documents and expects SAXException messages that name the problem.
 */
package com.dalralia.android.common.adl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;

/** Reading an ADL document into the App / Applet / Screen model that every job runs on. */
@RunWith(RobolectricTestRunner.class)
public class ADLReaderTest {

	/**
	 * Three screens of different types: a list with a nested web sub-screen, a tabs screen whose
	 * tab carries pages, and an autoform holding a form.
	 */
	private static final String ADL = "<app adl=\"1.0\" name=\"Field App\">"
			+ "<prop key=\"fmaccount\">demo</prop>"
			+ "<authentication type=\"dalralia\" url=\"\">"
			+ "<input name=\"email\" label=\"Email\" type=\"email\" required=\"1\"/>"
			+ "</authentication>"
			+ "<applet name=\"Sales Tools\" shortname=\"sales\">"
			+ "<prop key=\"icon\">icon.png</prop>"
			+ "<screen name=\"Resources\" type=\"list\"><prop key=\"screenid\">resources</prop>"
			+ "<screen name=\"Prices\" type=\"web\" url=\"http://localhost/prices.pdf\"/></screen>"
			+ "<screen name=\"News\" type=\"tabs\"><tabs/>"
			+ "<tab name=\"Latest\" title=\"Latest\" type=\"rss\" url=\"http://localhost/news.xml\">"
			+ "<pages lefticon=\"l.png\" righticon=\"r.png\"/><page title=\"One\" type=\"web\" url=\"http://localhost/1\"/>"
			+ "</tab></screen>"
			+ "<screen name=\"Ask\" type=\"autoform\"><form name=\"ask\" method=\"post\" action=\"http://localhost/ask\">"
			+ "<input name=\"question\" label=\"Question\" type=\"text\"/></form></screen>"
			+ "</applet></app>";

	@Test
	public void readsTheAdlIntoTheModel() throws Exception {
		App app = (App) ADLReader.parse(ADL);
		assertEquals("Field App", app.getName());
		assertEquals("demo", app.getValue("fmaccount"));
		assertEquals("dalralia", app.getAuthenticationType());
		assertEquals("email", ((FormField) app.getAuthenticationInputs().get(0)).getName());

		Applet applet = (Applet) app.getApplets().get(0);
		assertEquals("sales", applet.getShortName());
		assertEquals("icon.png", applet.getValue("icon"));
		// Only direct screens count; the nested Prices screen sits under the list screen, not
		// under the applet.
		assertEquals(3, applet.getScreens().size());

		Screen list = (Screen) applet.getScreens().get(0);
		assertEquals("resources", list.getValue("screenid"));
		assertEquals("Prices", ((Screen) list.getSubScreens().get(0)).getName());

		Screen tabs = (Screen) applet.getScreens().get(1);
		// The tab element itself is read as a Page of the tabs screen.
		assertEquals("Latest", ((Page) tabs.getPages().get(0)).getName());

		// The autoform screen reaches its form through getParent.
		Form form = ((Screen) applet.getScreens().get(2)).getParent();
		assertEquals("http://localhost/ask", form.getAction());
		assertEquals("question", ((FormField) form.getInputs().get(0)).getName());
	}

	@Test
	public void rejectsUnknownAndMisplacedElements() throws Exception {
		assertParseFails("<app name=\"x\"><bogus/></app>", "Unknown element: bogus");
		// A page outside a tab is rejected with a message naming the tab element, and a prop
		// without a key gets one naming the missing key attribute.
		assertParseFails("<app name=\"x\"><page title=\"p\"/></app>", "tab element");
		assertParseFails("<app name=\"x\"><prop>v</prop></app>", "key attribute");
	}

	private static void assertParseFails(String xml, String message) throws Exception {
		try {
			ADLReader.parse(xml);
			// Reached only when parse accepted the document. fail throws AssertionError, which the
			// SAXException catch below does not catch.
			fail("parsed: " + xml);
		} catch (SAXException e) {
			// The message is matched by substring, so extra text around it is allowed.
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}
