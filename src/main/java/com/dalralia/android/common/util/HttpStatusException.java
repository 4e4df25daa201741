/*
 * Carries a non-2xx HTTP status together with a text for display, taken from the response body
 * when it has one.
 */
package com.dalralia.android.common.util;

import java.io.IOException;

/**
 * A server answered with a status other than 2xx. Unlike StreamException (no answer at all), the
 * server is reachable; 404 means that the thing asked for does not exist.
 */
public class HttpStatusException extends IOException
{
	private int statusCode;

	private String errorMessage;

	public HttpStatusException(int statusCode, String reason, String body)
	{
		super("HTTP " + statusCode + " " + reason);
		this.statusCode = statusCode;
		// A body of only whitespace falls back to the reason phrase: an empty body with reason
		// "Not Found" yields "Not Found".
		this.errorMessage = body != null && body.trim().length() > 0 ? body.trim() : reason;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	/**
	 * The text of the response body, or the reason phrase when the body is empty.
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}
}
