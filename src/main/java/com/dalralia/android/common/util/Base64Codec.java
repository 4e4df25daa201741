/*
 * Wraps android.util.Base64 so that encoding gives one unbroken line and bad input on decoding
 * becomes a checked IOException.
 */
package com.dalralia.android.common.util;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 for XML-RPC values, uploads and Basic auth headers.
 */
public class Base64Codec
{
	/**
	 * Encodes without line breaks, so the result can go into a header.
	 */
	public static String encode(byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) throws IOException
	{
		try
		{
			return Base64.decode(text, Base64.DEFAULT);
		}
		catch( IllegalArgumentException e )
		{
			// Callers that already handle I/O failures catch bad text here as well; only the
			// library's message is kept, not the exception itself as cause.
			throw new IOException("Invalid base64 text: " + e.getMessage());
		}
	}
}
