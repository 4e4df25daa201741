/*
 * Stores byte arrays and UTF-8 strings under arbitrary string keys. Each key goes through the
 * inherited hashKey before readEntry or writeEntry, so reads and writes of one key meet at the
 * same file.
 */
package com.dalralia.android.common.util;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class StringCache extends FileCache
{
    public StringCache(String cacheName, File parent, long maxSizeBytes, long maxAgeMillis)
    {
        super(cacheName, parent, maxSizeBytes, maxAgeMillis);
    }

    public byte[] getBytes(String key)
    {
        return readEntry(hashKey(key));
    }

    public void putBytes(String key, byte[] data)
    {
        writeEntry(hashKey(key), data);
    }

    public String getString(String key)
    {
        String result = null;
        // A missing or unreadable entry gives null data, so the result is null rather than an
        // empty string.
        byte[] data = getBytes(key);
        if( data != null )
        {
            try
            {
                result = new String(data, "UTF-8");
            }
            catch( UnsupportedEncodingException e )
            {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    public void putString(String key, String value)
    {
        try
        {
            // value must not be null; calling getBytes on it throws before anything is written.
            putBytes(key, value.getBytes("UTF-8"));
        }
        catch( UnsupportedEncodingException e )
        {
            throw new RuntimeException(e);
        }
    }
}
