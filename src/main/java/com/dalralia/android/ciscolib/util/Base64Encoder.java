/*
 * Delegates straight to the shared codec, giving the sign-in code one place to call for Base64
 * text.
 */
package com.dalralia.android.ciscolib.util;

import com.dalralia.android.common.util.Base64Codec;

/**
 * Base64 for the Basic auth header of the sign-in requests.
 */
public class Base64Encoder
{
	public static String encode(byte[] data)
	{
		return Base64Codec.encode(data);
	}
}
