/*
 * Maps an error to a short text for display. Known network, HTTP-status and parse failures get
 * fixed wording from mappedMessage. Any other error falls back to its own non-blank message, or
 * else to toString, and null gives a generic text.
 */
package com.dalralia.android.common.util;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * Turns an error into the short text that a screen shows.
 */
public class ErrorMessages
{
	public static String getMessage(Throwable e)
	{
		String mapped = mappedMessage(e);
		if( mapped != null )
			return mapped;
		if( e == null )
			return "Unknown error.";
		return hasOwnMessage(e) ? e.getMessage() : e.toString();
	}

	/**
	 * True when a text is known for the error: its kind has one, or it carries its own message.
	 */
	public static boolean hasMessage(Throwable e)
	{
		return mappedMessage(e) != null || hasOwnMessage(e);
	}

	// The text for the kinds of error that have one of their own, else null.
	private static String mappedMessage(Throwable e)
	{
		// Each of these means no answer arrived at all; HttpRequests wraps such failures in
		// StreamException.
		if( e instanceof StreamException || e instanceof UnknownHostException
				|| e instanceof SocketException || e instanceof InterruptedIOException )
			return "Network unavailable. Please check your connection and try again.";
		if( e instanceof HttpStatusException )
		{
			int status = ((HttpStatusException)e).getStatusCode();
			// 404 gets its own text; any other status is named, so 500 gives "Server error 500.
			// Please try later."
			return status == 404 ? "The requested content was not found." : "Server error " + status + ". Please try later.";
		}
		if( e instanceof SAXException || e instanceof JSONException )
			return "Invalid data received from the server.";
		return null;
	}

	private static boolean hasOwnMessage(Throwable e)
	{
		// A message of only whitespace counts as none.
		return e != null && e.getMessage() != null && e.getMessage().trim().length() > 0;
	}
}
