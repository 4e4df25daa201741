/*
 * Caches response bytes on disk through FileCache, keyed by a hash of the URL. fetch looks on disk
 * first. On a miss it reads an asset for a name without a scheme, or else downloads through
 * HttpRequests.get and stores the result when it is small enough. get is fetch with a missing
 * network turned into null.
 */
package com.dalralia.android.common.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EntityUtils;

/**
 * Cache of server responses keyed by URL, like StringCache. get and fetch read through to the
 * network on a miss and store what they got; lookup reads the disk only. A name without a scheme
 * (such as the built-in icon "defaulticon.png") is one of the app's own files, read from its assets.
 */
public class ResponseCache extends FileCache
{
	/**
	 * Responses larger than this are returned but not stored; -1 stores all.
	 */
	private long maxEntryBytes;

	/**
	 * Needed only to open assets for names without a scheme.
	 */
	private Context context;

	public ResponseCache(String cacheName, File parent, long maxSizeBytes, long maxAgeMillis, Context context, long maxEntryBytes)
	{
		super(cacheName, parent, maxSizeBytes, maxAgeMillis);
		this.maxEntryBytes = maxEntryBytes;
		this.context = context;
	}

	/**
	 * The stored response, else the one fetched now; null when it is not stored and there is no
	 * network. A server error throws HttpStatusException.
	 */
	public byte[] get(String url) throws IOException
	{
		try
		{
			return fetch(url);
		}
		catch( StreamException e )
		{
			return null;
		}
	}

	/**
	 * The stored response, else the one fetched now. Throws StreamException without network and
	 * HttpStatusException (404 for a missing one) on a server error.
	 */
	public byte[] fetch(String url) throws IOException
	{
		byte[] data = lookup(url);
		if( data == null )
		{
			// Any name without a colon counts as an asset, such as "defaulticon.png". Assets are
			// read fresh each time and never stored.
			if( url.indexOf(':') < 0 )
				return readAsset(url);
			data = EntityUtils.toByteArray(HttpRequests.get(url));
			// A limit of zero or below stores every response. Otherwise a limit of 1000 stores a
			// 1000-byte response but not a 1001-byte one.
			if( maxEntryBytes <= 0 || data.length <= maxEntryBytes )
				put(url, data);
		}
		return data;
	}

	private byte[] readAsset(String name) throws IOException
	{
		InputStream in = context.getAssets().open(name);
		try
		{
			return MimeTypes.readAll(in);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * The stored response, or null; never goes to the network.
	 */
	public byte[] lookup(String url)
	{
		return readEntry(hashKey(url));
	}

	public void put(String url, byte[] data)
	{
		writeEntry(hashKey(url), data);
	}
}
