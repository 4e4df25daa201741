/*
 * Converts between epoch milliseconds and strings for form fields in one of three format types,
 * chosen by name without regard to case: "wsdl1" (also used when the type is null), "iso8601" and
 * "millis". parseDate and formatDate mirror each other and treat 0 and the empty string as the "no
 * value" pair, so a blank input parses to 0 and 0 formats back to blank. Unknown types and
 * unparseable values are logged and yield 0.
 */
package com.dalralia.android.common.adl.ui.field;

import android.util.Log;

import com.dalralia.android.common.util.DateHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    private static final String TAG = DateUtils.class.getName();

    /**
     * Every failure returns 0 rather than throwing, so callers cannot tell a parse error from a
     * blank value or the epoch instant itself. The date and time flags only choose the wsdl1
     * pattern, and with both false that path returns 0.
     */
    public static long parseDate(String value, String dateFormat, boolean hasDate,
            boolean hasTime) {
        if (value == null || value.equals("")) {
            return 0;
        }
        if (dateFormat == null || dateFormat.equalsIgnoreCase("wsdl1")) {
            String dateFormatePattern;
            if (hasDate) {
                if (hasTime) {
                    dateFormatePattern = "MM/dd/yyyy HH:mm:ss";
                } else {
                    dateFormatePattern = "MM/dd/yyyy";
                }
            } else {
                if (hasTime) {
                    dateFormatePattern = "HH:mm:ss";
                } else {
                    return 0;
                }
            }
            // The pattern-only constructor parses in the device's default locale and time zone, so
            // the same string can give different milliseconds in different zones.
            DateFormat format = new SimpleDateFormat(dateFormatePattern);
            try {
                Date date = format.parse(value);
                return date.getTime();
            } catch (ParseException e) {
                // do nothing
            }
        } else if (dateFormat.equalsIgnoreCase("iso8601")) {
            try {
                return DateHelper.parseIso8601(value, TimeZone.getDefault()).getTimeInMillis();
            } catch (IllegalArgumentException e) {
                // ignore
            }
        } else if (dateFormat.equalsIgnoreCase("millis")) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                // ignore
            }
        } else {
            Log.w(TAG, "Unknown date format type " + dateFormat);
            return 0;
        }

        // Reached only when one of the three known branches failed to parse, since the
        // unknown-type branch returns earlier with its own warning.
        Log.w(TAG, "Cannot parse date value " + value);
        return 0;
    }

    public static String formatDate(long timeMillis, String dateFormat, boolean hasDate,
            boolean hasTime) {
        // A zero timestamp renders as empty in every format, matching parseDate's blank-to-0 rule;
        // for "millis", 1500 renders as "1500" but 0 renders as "".
        if (timeMillis == 0) {
            return "";
        } else if (dateFormat == null || dateFormat.equalsIgnoreCase("wsdl1")) {
            String dateFormatePattern;
            if (hasDate) {
                if (hasTime) {
                    dateFormatePattern = "MM/dd/yyyy HH:mm:ss";
                } else {
                    dateFormatePattern = "MM/dd/yyyy";
                }
            } else {
                if (hasTime) {
                    dateFormatePattern = "HH:mm:ss";
                } else {
                    return "";
                }
            }

            DateFormat format = new SimpleDateFormat(dateFormatePattern);
            Date date = new Date(timeMillis);
            return format.format(date);
        } else if (dateFormat.equalsIgnoreCase("iso8601")) {
            // For ISO 8601 only hasTime matters, and hasDate is ignored.
            if (hasTime) {
                return DateHelper.formatIso8601(new Date(timeMillis), true);
            } else {
                return DateHelper.formatIso8601Date(new Date(timeMillis));
            }
        } else if (dateFormat.equalsIgnoreCase("millis")) {
            return Long.toString(timeMillis);
        } else {
            Log.w(TAG, "Unknown date format type " + dateFormat);
            return "";
        }
    }
}
