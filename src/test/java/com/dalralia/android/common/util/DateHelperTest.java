/*
 * Checks date reading through the parsers that use it: an Atom feed with published and dc:date
 * entries, a JSON feed, an XML-RPC dateTime value, and the form-field formatter and parser.
 * Expected instants come from utc(), which builds them in UTC from a one-based month. The second
 * test round trips form-field text in the default zone. It also checks that bad input gives 0 from
 * parseDate and an IllegalArgumentException from DateHelper.parse.
 */
package com.dalralia.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dalralia.android.common.adl.ui.field.DateUtils;
import com.dalralia.android.common.feed.FeedItem;
import com.dalralia.android.common.feed.FeedJsonParser;
import com.dalralia.android.common.feed.FeedRssParser;
import com.dalralia.android.common.xmlrpc.CmsValue;
import com.dalralia.android.common.xmlrpc.XmlRpcResponseParser;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The date forms of the feeds, XML-RPC and ISO 8601 form fields, through the parsers that read them. */
@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	@Test
	public void feedAndXmlRpcDatesAreRead() throws Exception {
		FeedItem[] atom = FeedRssParser.parse("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<entry><title>a</title><published>2012-03-01T10:20:30Z</published></entry>"
				+ "<entry><title>b</title><dc:date>2012-03-01T11:20:30.250+01:00</dc:date></entry>"
				+ "<entry><title>c</title><published>yesterday</published></entry></feed>").getItems();
		assertEquals(utc(2012, 3, 1, 10, 20, 30), atom[0].getDate().getTime());
		// 11:20:30.250 at +01:00 is 10:20:30.250 UTC, which is the first entry's instant plus 250
		// ms, so both the offset and the fraction must be read.
		assertEquals(utc(2012, 3, 1, 10, 20, 30) + 250, atom[1].getDate().getTime());
		// Text that is not a date leaves getDate null, while getDateText keeps the raw text.
		assertNull(atom[2].getDate());
		assertEquals("yesterday", atom[2].getDateText());

		FeedItem[] json = FeedJsonParser.parseFeed(
				"{\"data\":[{\"name\":\"a\",\"updated_time\":\"2012-03-01T10:20:30+0000\"}]}").getItems();
		// Here the +0000 offset has no colon, a second offset form that the JSON parser must
		// accept.
		assertEquals(utc(2012, 3, 1, 10, 20, 30), json[0].getDate().getTime());

		String rpc = "<methodResponse><params><param><value><dateTime.iso8601>19980717T14:08:55</dateTime.iso8601>"
				+ "</value></param></params></methodResponse>";
		CmsValue value = (CmsValue) XmlRpcResponseParser.parse(rpc).getList().get(0);
		// The XML-RPC form has no zone and no separators in its date part, and the test expects it
		// to be read as UTC.
		assertEquals(utc(1998, 7, 17, 14, 8, 55), value.getDate().getTime());
	}

	@Test
	public void formFieldDatesRoundTripAndBadOnesAreRejected() {
		// This calendar uses the default zone, so the form-field round trip is checked in local
		// time.
		long time = new GregorianCalendar(2012, Calendar.MARCH, 1, 10, 20, 30).getTimeInMillis();
		String text = DateUtils.formatDate(time, "iso8601", true, true);
		// Only the first 19 characters are compared, so any zone or fraction suffix that
		// formatDate appends is left unchecked.
		assertEquals("2012-03-01T10:20:30", text.substring(0, 19));
		assertEquals(time, DateUtils.parseDate(text, "iso8601", true, true));
		assertEquals("2012-03-01", DateUtils.formatDate(time, "iso8601", true, false));
		// A date-only string parses to local midnight: the time minus 10*3600 + 20*60 + 30 = 37230
		// seconds.
		assertEquals(time - (10 * 3600 + 20 * 60 + 30) * 1000L, DateUtils.parseDate("2012-03-01", "iso8601", true, false));

		// A string not in ISO form gives 0 rather than an exception.
		assertEquals(0, DateUtils.parseDate("03/01/2012", "iso8601", true, false));
		try {
			// Month 13 is out of range, and parse is expected to throw rather than roll over into
			// the next year.
			DateHelper.parse("2012-13-01", UTC);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	private static long utc(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = new GregorianCalendar(UTC);
		// clear() zeroes the milliseconds and every field that set leaves alone, so the results
		// are whole seconds.
		c.clear();
		// Calendar months are zero-based, hence month - 1.
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis();
	}
}
