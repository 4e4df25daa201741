package com.dalralia.android.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

//
// This class manages a persistent (String -> byte[]) mapping stored as
// files in a cache directory, limited by total size and entry age.
// This object is thread-safe and may be shared between multiple threads.
//
public abstract class  FileCache
{
	/**
	 * Files are found by key directly in one flat directory; subclasses pick how keys map to file
	 * names.
	 */
	private static final String tag = FileCache.class.getName();

    private File directory;

    private long maxSizeBytes;

    private long maxAgeMillis;

    private String cacheName;

    //
    // the registry is used for a global clear command.
    //
    private static final Map registry = new HashMap();

    public static FileCache getCache(String cacheName)
    {
        return (FileCache)registry.get(cacheName);
    }

    public static void deleteFiles(File directory)
    {
        File[] files = directory.listFiles();
        if( files != null )
        {
            for( File file : files )
                if( !file.isDirectory() )
                    file.delete();
        }
    }

    public static void register(FileCache cache)
    {
        // A second cache with the same name replaces the first in the registry.
        registry.put(cache.cacheName, cache);
    }

    public static void clearAll()
    {
        for( FileCache cache : (Collection<FileCache>)registry.values() )
        {
            cache.clear();
        }
    }

    public synchronized void clear()
    {
        File[] files = this.directory.listFiles();
        if( files != null )
        {
            for( File file : files )
                file.delete();
        }
    }

    protected FileCache(String cacheName, File parent, long maxSizeBytes, long maxAgeMillis)
    {
        this.cacheName = cacheName;
        // Directory is parent/cacheName, e.g. "cacheDir/images".
        this.directory = new File(parent, cacheName);
        this.maxSizeBytes = maxSizeBytes;
        this.maxAgeMillis = maxAgeMillis;

        // make sure cache directory exists
        if( !directory.exists() )
        {
            if( !directory.mkdirs() )
                throw new IllegalArgumentException("Could not create cache directory: "+directory.getName());
        }
        else if( !directory.isDirectory() )
        {
            throw new IllegalArgumentException("Given cache directory "+directory.getName()+" is not a directory");
        }
    }

    // return the value for a given string key, or null if no such key exists.
    protected synchronized byte[] readEntry(String key)
    {
        File file = new File(directory, key);
        if( file.exists() )
        {
            try
            {
                FileInputStream in = new FileInputStream(file);
                try
                {
                    byte[] data = MimeTypes.readAll(in);

                    // set the time-stamp when accessed.
                    file.setLastModified(System.currentTimeMillis());

                    // finally, return the bytes read
                    return data;
                }
                finally
                {
                    try{ in.close(); } catch( IOException e ) {}
                }
            }
            catch( IOException e )
            {
                Log.w(tag, "Error reading cache file: "+file.getName(), e);
            }
        }

        return null;
    }

    protected synchronized void writeEntry(String key, byte[] data)
    {
        // first guarantee that it fits
        trimToFit(data.length);

        // store the new value in the cache
        File file = new File(directory, key);
        try
        {
            file.createNewFile();
            // The stream truncates any existing file, so a repeated key overwrites its value; the
            // old size was still counted in trimToFit.
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                out.write(data);
            }
            finally
            {
                try{ out.close(); } catch( IOException e ) {}
            }
        }
        catch( IOException e )
        {
            Log.w(tag, "Error writing cache file: "+file.getName(), e);
        }
    }

    // generates the hashed file name based on the input string.
    protected String hashKey(String key)
    {
        try
        {
            return md5Hex(key.getBytes("UTF-8"));
        }
        catch( UnsupportedEncodingException e )
        {
            throw new RuntimeException(e.toString());
        }
    }

    // returns the MD5 digest of the data as lowercase hex,
    // with the digest bytes in reverse order.
    protected String md5Hex(byte[] data)
    {
        MessageDigest md;

        try
        {
            md = MessageDigest.getInstance("MD5");
        }
        catch( NoSuchAlgorithmException e )
        {
            throw new RuntimeException(e.toString());
        }

        byte[] hash = md.digest(data);

        StringBuffer ret = new StringBuffer(hash.length*2);
        // Each byte gives its high nibble first, e.g. 0x3a becomes "3a"; 16 bytes give 32
        // characters.
        for( int i = hash.length - 1; i >= 0; i-- )
        {
            byte b1 = (byte)(hash[i] & 0x0F);
            byte b2 = (byte)((hash[i] >>> 4) & 0x0F);

            if( b2 < 10 )
                ret.append((char)('0'+b2));
            else
                ret.append((char)('a'+(b2-10)));

            if( b1 < 10 )
                ret.append((char)('0'+b1));
            else
                ret.append((char)('a'+(b1-10)));
        }

        return ret.toString();
    }

    private synchronized void trimToFit(long addBytes)
    {
        long now = System.currentTimeMillis();

        // first, we scan the active cache files, removing those entries
        // which are too old and calculating the total cache size
        long total = 0;
        File[] files = directory.listFiles();
        if( files != null )
        {
            File entry;
            for( int i = 0; i < files.length; i++ )
            {
                entry = files[i];
                // An entry unused for longer than maxAgeMillis is deleted here whatever the size
                // limit.
                if( maxAgeMillis > 0 &&
                        entry.lastModified() + maxAgeMillis < now )
                {
                    entry.delete();
                }
                else
                {
                    total += entry.length();
                }
            }
        }

        // if we havent specified a cache size limit, then skip
        if( maxSizeBytes > 0 )
        {
            // to cache the new entry, we may have to remove old entries
            File oldest;
            // With a 1000-byte limit, 900 bytes cached and 200 to add, the least recently used
            // files are deleted until the total is at most 800. The loop stops when the directory
            // is empty, even if the new entry alone is larger than the limit.
            while( total + addBytes > maxSizeBytes )
            {
                // rescan the directory for the least recently used file
                oldest = null;
                // The directory is scanned again on each pass, so n evictions cost n full scans.
                files = directory.listFiles();
                if( files != null )
                {
                    File entry;
                    for( int i = 0; i < files.length; i++ )
                    {
                        entry = files[i];
                        if( oldest == null ||
                                oldest.lastModified() > entry.lastModified() )
                        {
                            oldest = entry;
                        }
                    }
                }

                // nothing left to remove
                if( oldest == null )
                    break;

                // remove the oldest
                total -= oldest.length();
                oldest.delete();
            }
        }
    }
}
