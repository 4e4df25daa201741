package com.dalralia.android.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Various static utility methods for String operations.
 *
 */
public abstract class StringUtils
{
    public static List split(String str, char delim)
    {
        return split(str, "" + delim, false);
    }

    public static List split(String str, char delim, boolean trim)
    {
        return split(str, "" + delim, trim);
    }

    /**
     * Returns an empty list for null input. Empty tokens between delimiters are kept, but a
     * trailing delimiter adds no empty token: "a,,b," gives [a, , b].
     */
    public static List split(String str, String delim, boolean trim)
    {
        List dst = new ArrayList();
        if( str == null )
            return dst;

        int len = str.length();
        int beg = 0;
        for( int i = 0; i < len; i++ )
        {
            // The scan goes on one character at a time after a match, so delimiters longer than
            // one character can overlap: splitting "aaa" on "aa" gives ["", ""].
            if( str.startsWith(delim, i) )
            {
                String tok = str.substring(Math.min(beg, i), i);
                if( trim )
                    tok = tok.trim();
                dst.add(tok);
                beg = i + delim.length();
            }
        }

        if( beg < len )
        {
            String tok = str.substring(beg, len);
            if( trim )
                tok = tok.trim();
            dst.add(tok);
        }

        return dst;
    }

    /**
     * An empty element adds no delimiter before the next one, because the check is on buffer
     * length; join([, b]) gives "b", not ",b".
     */
    public static String join(Collection c, char delim)
    {
        StringBuilder buf = new StringBuilder();
        for( Iterator i = c.iterator(); i.hasNext(); )
        {
            if( buf.length() > 0 )
                buf.append(delim);
            buf.append((String)i.next());
        }
        return buf.toString();
    }



    /**
     * Inserts escape sequences for all XML entities that require escaping,
     * just &lt;, &gt;, &amp;, &quot;, and single &apos;.
     * @param bytes The object to escape.
     * @return The input with any of the above characters escaped, null if
     * given a null string.
     */
    public static String escapeXml(String bytes)
    {
        // leave null values as a null reference
        if( bytes == null )
            return null;

        StringBuffer dst = new StringBuffer();

        int len = bytes.length();
        for( int n = 0; n < len; n++ )
        {
            switch( bytes.charAt(n) )
            {
                case '<' :  dst.append("&lt;"); break;
                case '>' :  dst.append("&gt;"); break;
                case '&' :  dst.append("&amp;"); break;
                case '"' :  dst.append("&quot;"); break;
                case '\'' : dst.append("&apos;"); break;
                default :   dst.append(bytes.charAt(n)); break;
            }
        }

        return dst.toString();
    }

    public static String unescapeXml(String bytes)
    {
        // leave null values as a null reference
        if( bytes == null )
            return null;

        StringBuffer dst = new StringBuffer();

        char c;
        int e;
        String code;
        int value;

        for( int n = 0; n < bytes.length(); n++ )
        {
            c = bytes.charAt(n);
            value = -1;

            // Entities are recognised only when the ';' is two to ten characters after the '&', so
            // "&;" and long runs stay literal.
            if( c == '&' &&
                (e=bytes.indexOf(';', n)) > n+1 && e <= n+10 )
            {
                code = bytes.substring(n+1, e);

                if( code.length() >= 2 && code.charAt(0) == '#' )
                {
                    if( code.charAt(1) == 'x' || code.charAt(1) == 'X' )
                    {
                        try
                        {
                            value = Integer.parseInt(code.substring(2),16);
                        }
                        catch( NumberFormatException e1 )
                        {
                            value = -1;
                        }
                    }
                    else
                    {
                        try
                        {
                            value = Integer.parseInt(code.substring(1));
                        }
                        catch( NumberFormatException e1 )
                        {
                            value = -1;
                        }
                    }
                }
                else if( code.equalsIgnoreCase("lt") )
                {
                    value = '<';
                }
                else if( code.equalsIgnoreCase("gt") )
                {
                    value = '>';
                }
                else if( code.equalsIgnoreCase("amp") )
                {
                    value = '&';
                }
                else if( code.equalsIgnoreCase("quot") )
                {
                    value = '"';
                }
                else if( code.equalsIgnoreCase("apos") )
                {
                    value = '\'';
                }

                if( value != -1 )
                {
                    // The cast keeps only 16 bits, so numeric references above U+FFFF come out as
                    // the wrong character instead of a surrogate pair.
                    dst.append((char)value);
                    n = e;
                    continue;
                }
            }

            dst.append(c);
        }

        return dst.toString();
    }

    /**
     * Each complete tag becomes one space so words on either side stay apart. A '<' with no
     * closing '>' is kept as text. Entities are then decoded and the result trimmed.
     */
    public static String stripTags(String bytes)
    {
        if( bytes == null )
            return null;

        StringBuffer dst = new StringBuffer();

        int lt;
        int gt;
        int pos = 0;
        while( (lt=bytes.indexOf('<', pos)) >= 0 )
        {
            dst.append(bytes.substring(pos, lt));
            if( (gt=bytes.indexOf('>', lt)) >= 0 )
            {
                dst.append(' ');
                pos = gt + 1;
            }
            else
            {
                dst.append('<');
                pos = lt + 1;
            }
        }
        dst.append(bytes.substring(pos));

        return unescapeXml(dst.toString()).trim();
    }

    /**
     * Utility method for generating field values in a CSV file.
     */
    public static String quoteCsv(String str)
    {
        // Always quotes, and doubles embedded quotes: say "hi" becomes "say ""hi""". Null becomes
        // an empty unquoted field.
        if( str != null )
        {
            StringBuilder buf = new StringBuilder();
            buf.append('"');
            for( int n = 0; n < str.length(); n++ )
            {
                switch( str.charAt(n) )
                {
                    case '"' :
                        buf.append("\"\"");
                        break;

                    default :
                        buf.append(str.charAt(n));
                        break;
                }
            }
            buf.append('"');
            return buf.toString();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns a hexadecimal representation of the SHA-256 message digest
     * of the input string, converted to UTF-8.
     */
    public static String sha256Hex(String str)
    {
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance("SHA-256");
        }
        catch( NoSuchAlgorithmException e )
        {
            throw new RuntimeException(e.toString());
        }

        byte[] buf;
        try
        {
            buf = str.getBytes("UTF-8");
        }
        catch( UnsupportedEncodingException e )
        {
            throw new RuntimeException(e.toString());
        }

        byte[] bytes = md.digest(buf);

        StringBuffer hash = new StringBuffer();
        for( int n = 0; n < bytes.length; n++ )
        {
          // The mask gives values 0 to 255, and the zero pad keeps two digits per byte, so the
          // output is 64 characters.
          String hex = Integer.toHexString( bytes[n] & 0xFF );
          if( hex.length() < 2 ) {
            hash.append("0");
          }
          hash.append(hex);
        }

        return hash.toString().toLowerCase();
    }

    /**
     * Tests two strings for equality in null-safe manner.
     * @param str1 The first string value to compare, either null or not to null.
     * @param str2 The second string value to compare, either null or not to null.
     * @return True if both input strings are null, or if neither are null and their
     * String.equals() method returns true, false otherwise.
     */
    public static boolean equalsNullSafe(String str1, String str2)
    {
        return ( str1 == null && str2 == null ) ||
               ( str1 != null && str2 != null && str1.equals(str2) );
    }

    /**
     * Utility method for comparing version strings whose pieces are separated
     * by the '.' character.  The tokens are compared numerically when both are
     * numeric and by string value otherwise; if all shared tokens are equal, the
     * version with fewer tokens is the lesser.
     * @param ver1 The first version string to compare.
     * @param ver2 The second version string to compare.
     * @return -1 if ver1 < ver2, 1 if ver1 > ver2, or 0 if ver1 & ver2
     * are considered equivalent.
     */
    public static int compareVersions(String ver1, String ver2)
    {
        List toks1 = split(ver1, '.');
        List toks2 = split(ver2, '.');

        int len = Math.min(toks1.size(), toks2.size());
        for( int i = 0; i < len; i++ )
        {
            String tok1 = (String)toks1.get(i);
            String tok2 = (String)toks2.get(i);
            int diff;
            try
            {
                // Numeric tokens compare by value, so "10" is newer than "9". A non-numeric token
                // on either side falls back to string order, so "1a" is older than "9".
                diff = Integer.parseInt(tok1) - Integer.parseInt(tok2);
            }
            catch( NumberFormatException e )
            {
                diff = tok1.compareTo(tok2);
            }
            if( diff < 0 )
                return -1;
            else if( diff > 0 )
                return 1;
        }

        // Once all shared tokens are equal, "1.0" ranks below "1.0.0".
        if( toks1.size() < toks2.size() )
            return -1;
        else if( toks1.size() > toks2.size() )
            return 1;

        return 0;
    }
}
