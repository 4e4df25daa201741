/*
 * Reads the platform's Settings.Secure ANDROID_ID through the given context; nothing is cached, so
 * each call queries the content resolver again.
 */
package com.dalralia.android.ciscolib.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id that the sign-in requests send as a cookie.
 */
public class DeviceIdProvider
{
	public static String getDeviceId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
