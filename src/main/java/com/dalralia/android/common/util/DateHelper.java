/*
 * Parses ISO 8601 strings, dashed or compact, into a Calendar and formats Dates back in that
 * style. parse trims the text and runs one regex over it. It takes the zone from the offset group
 * when there is one, then fills a strict GregorianCalendar from the numbered groups. parseDate and
 * parseIso8601 only delegate to parse. The format methods build a new SimpleDateFormat on each
 * call, so no formatter is shared between threads.
 */
package com.dalralia.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO 8601 dates as the feeds, XML-RPC and forms write them: "2012-03-01", "2012-03-01T10:20:30Z",
 * "2012-03-01T10:20:30.250+01:00", Facebook's "2012-03-01T10:20:30+0000" and XML-RPC's compact
 * "19980717T14:08:55". A value without an offset is read in the given zone. Bad input throws
 * IllegalArgumentException.
 */
public class DateHelper
{
	/**
	 * Groups 1 to 3 are year, month and day, with optional dashes. Groups 4 to 6 are hour, minute
	 * and second, with optional colons; seconds and the whole time part may be missing. Group 7
	 * holds the fraction digits, and group 8 the zone: Z, or a signed hour with optional minutes.
	 */
	private static final Pattern ISO8601 = Pattern.compile(
		"(\\d{4})-?(\\d{2})-?(\\d{2})(?:[T ](\\d{2}):?(\\d{2})(?::?(\\d{2})(?:[.,](\\d+))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

	public static Calendar parse(String text, TimeZone zone)
	{
		Matcher m = ISO8601.matcher(text == null ? "" : text.trim());
		if( !m.matches() )
			throw new IllegalArgumentException("Not an ISO 8601 date: " + text);

		// An offset such as +0100 becomes the zone GMT+0100 and Z becomes UTC; without an offset
		// the caller's zone is kept.
		if( m.group(8) != null )
			zone = TimeZone.getTimeZone(m.group(8).equals("Z") ? "UTC" : "GMT" + m.group(8));
		Calendar calendar = new GregorianCalendar(zone);
		calendar.clear();
		// Out-of-range fields such as month 13 throw IllegalArgumentException instead of rolling over.
		calendar.setLenient(false);
		calendar.set(toInt(m.group(1)), toInt(m.group(2)) - 1, toInt(m.group(3)),
				toInt(m.group(4)), toInt(m.group(5)), toInt(m.group(6)));
		if( m.group(7) != null )
			calendar.set(Calendar.MILLISECOND, toInt((m.group(7) + "00").substring(0, 3)));
		// Forces the fields to be computed now, so a non-lenient out-of-range value throws inside
		// parse rather than at the caller's first read.
		calendar.getTimeInMillis();
		return calendar;
	}

	public static Calendar parseDate(String text, TimeZone zone)
	{
		return parse(text, zone);
	}

	public static Calendar parseIso8601(String text, TimeZone zone)
	{
		return parse(text, zone);
	}

	/**
	 * Date and time in the default zone, followed by its offset when withZone is set.
	 */
	public static String formatIso8601(Date date, boolean withZone)
	{
		return new SimpleDateFormat(withZone ? "yyyy-MM-dd'T'HH:mm:ssXXX" : "yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
	}

	public static String formatIso8601Date(Date date)
	{
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	private static int toInt(String digits)
	{
		return digits == null ? 0 : Integer.parseInt(digits);
	}
}
