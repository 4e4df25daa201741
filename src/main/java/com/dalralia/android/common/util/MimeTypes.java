package com.dalralia.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.dalralia.android.common.MimeTypeRes;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Various utility methods for general use
 *
 */
public class MimeTypes
{
    private static final String tag = MimeTypes.class.getName();

    private static ConnectivityManager connectivityManager;

    private static Map mimeTypeMap;

    /**
     * Initializes common resources that are to be used by multiple clients.
     * This method should be called before any calls to other methods
     * in this class.
     */
    public static void init(Context context)
    {
        // grab system resources
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // load mime types from resource file for use by getMimeType() method
        loadMimeTypes(context);
    }

    /**
     * Utility methods to test if the device has an active network connection.
     */
    public static boolean isConnected()
    {
        // if we are not connected then there is a problem
        NetworkInfo net = connectivityManager.getActiveNetworkInfo();
        if( net == null || !net.isConnected() )
        {
            return false;
        }

        return true;
    }

    /**
     * Determines whether or not the user has enabled background data.  This is
     * a system-wide setting; Amazon Kindle devices are always treated as enabled.
     * @return Whether background data is enabled.
     */
    public static boolean isBackgroundDataEnabled()
    {
        // Kindle devices from Amazon count as enabled even when the system setting reports
        // background data off.
        return connectivityManager.getBackgroundDataSetting() ||
                (Build.MANUFACTURER.equalsIgnoreCase("Amazon") && Build.MODEL.toLowerCase().contains("kindle"));
    }

    /**
     * Removes all files from the apps external storage.
     */
    public static void clearExternalFiles(Context context)
    {
        File tempDir = context.getExternalFilesDir(null);
        if( tempDir != null )
        {
            // listFiles() returns null if the directory cannot be read, so this loop then throws;
            // subdirectories are left in place.
            for( File file : tempDir.listFiles() )
                if( file.isFile() )
                    file.delete();
        }
    }

    /**
     * Reads the stream to its end and returns every byte. The stream is not closed here, so the
     * caller still owns it.
     */
    public static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Only a negative return marks the end; a read of zero bytes just goes round again.
        while( (read=in.read(buffer)) >= 0 )
            out.write(buffer, 0, read);
        return out.toByteArray();
    }

    /**
     * Maps a URL to a mime type by the extension of its last path segment, e.g. "/a/b/Photo.JPG"
     * gives "jpg". Returns null when the URL has no path or the extension is unknown. A URL with
     * no extension looks up the key "", which only matches if the resource file lists it. init()
     * must have run first, or the map is null.
     */
    public static String getMimeType(String url)
    {
        String mimeType = null;
        String fragment = null;
        String ext = null;

        Uri u = Uri.parse(url);
        String s = u.getPath();

        if( s == null )
            return null;

        // if the url ends with getFile and has a query parameter p
        // then use just that as the file name
        if( s.endsWith("getFile") )
            if( u.getQueryParameter("p") != null )
                s = u.getQueryParameter("p").toLowerCase();

        int pos = s.lastIndexOf("/");
        if( pos >= 0 )
        {
            fragment = s.substring(pos+1);
        }
        else
        {
            fragment = s;
        }

        pos = fragment.lastIndexOf(".");
        if( pos >= 0 )
        {
            ext = fragment.substring(pos+1);
        }
        else
        {
            ext = "";
        }
        ext = ext.toLowerCase();
        mimeType = (String)mimeTypeMap.get(ext);

        return mimeType;
    }

    /**
     * Loads a set of mime types from the raw mime types resource.
     * Each line holds a mime type followed by its file extensions.
     */
    private static void loadMimeTypes(Context context)
    {
        // A fresh map is made each time, so calling init() again rebuilds it; if the read fails,
        // the map stays empty rather than null.
        mimeTypeMap = new HashMap();

        try
        {
            InputStream in = context.getResources().openRawResource(MimeTypeRes.mimetypes);
            try
            {
                InputStreamReader isr = new InputStreamReader(in);
                BufferedReader rdr = new BufferedReader(isr);
                String line;
                String[] parts;
                while( (line=rdr.readLine()) != null )
                {
                    line = line.trim();
                    // Blank lines and lines starting with '#' are skipped.
                    if( line.length() != 0 && line.charAt(0) != '#' )
                    {
                        parts = line.split("\\s+"); // one or more whitespace
                        for( int i = 1; i < parts.length; i++ )
                        {
                            // Line "image/jpeg jpg jpeg" maps both jpg and jpeg to image/jpeg. A
                            // later line with the same extension replaces the earlier one, and a
                            // line with only a type adds nothing.
                            mimeTypeMap.put(parts[i], parts[0]);
                        }
                    }
                }
                rdr.close();
                isr.close();
            }
            finally
            {
                try{ in.close(); } catch( IOException e ) {}
            }
        }
        catch( IOException e )
        {
            Log.w(tag, "Unable to read mime types", e);
        }
    }
}
