package com.dalralia.android.common.xmlrpc;

import com.dalralia.android.common.util.Base64Codec;
import com.dalralia.android.common.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Represents the supported XML-RPC value types. This API supports int, boolean,
 * string, double, byte[], Date, List&lt;CmsValue&gt;, and Map&lt;String,
 * CmsValue&gt; value types. It should be noted that 32-bit integers are
 * supported, but 64-bit integers are not supported.
 */
public class CmsValue {
    // Names of the value types, indexed by type code.
    private static final String[] TYPE_NAMES = { "Unknown", "String", "int",
	    "boolean", "double", "byte[]", "Date", "List", "Map", };

    /**
     * Type codes 1 to 8 index TYPE_NAMES. The constructors never set 0 ("Unknown").
     */
    private int type;
    private Object value;

    /**
     * Parses an XML-RPC response and returns its value as a CmsValue object.
     * 
     * @param xml
     *            the XML-RPC object to be parsed.
     * @throws IllegalStateException
     *             if the XML string cannot be parsed.
     */
    public static CmsValue parse(String xml) {
	// Every failure, including a fault response, becomes an IllegalStateException with the
	// original as its cause.
	try {
	    return XmlRpcResponseParser.parse(xml);
	} catch (UnsupportedEncodingException e) {
	    throw new IllegalStateException("Error parsing XML-RPC object.", e);
	} catch (XmlRpcFaultException e) {
	    throw new IllegalStateException("Error parsing XML-RPC object.", e);
	} catch (IOException e) {
	    throw new IllegalStateException("Error parsing XML-RPC object.", e);
	} catch (SAXException e) {
	    throw new IllegalStateException("Error parsing XML-RPC object.", e);
	} catch (ParserConfigurationException e) {
	    throw new IllegalStateException("Error parsing XML-RPC object.", e);
	}
    }

    /**
     * Parses an XML-RPC response and returns its value as a CmsValue object.
     * 
     * @param data
     *            the XML-RPC object to be parsed.
     * @throws IllegalStateException
     *             if the XML data cannot be parsed.
     */
    public static CmsValue parse(byte[] data) {
	try {
	    return XmlRpcResponseParser.parse(data);
	} catch (UnsupportedEncodingException e) {
	    throw new IllegalStateException("Error parsing XML-RPC object.", e);
	} catch (XmlRpcFaultException e) {
	    throw new IllegalStateException("Error parsing XML-RPC object.", e);
	} catch (IOException e) {
	    throw new IllegalStateException("Error parsing XML-RPC object.", e);
	} catch (SAXException e) {
	    throw new IllegalStateException("Error parsing XML-RPC object.", e);
	} catch (ParserConfigurationException e) {
	    throw new IllegalStateException("Error parsing XML-RPC object.", e);
	}
    }

    /**
     * Constructs a CmsValue with the specified String value.
     * 
     * @param value
     *            the String value to store
     */
    public CmsValue(String value) {
	this.type = 1;
	this.value = value;
    }

    /**
     * Constructs a CmsValue with the specified int value.
     * 
     * @param value
     *            the int value to store
     */
    public CmsValue(int value) {
	this.type = 2;
	this.value = new Integer(value);
    }

    /**
     * Constructs a CmsValue with the specified boolean value.
     * 
     * @param value
     *            the boolean value to store
     */
    public CmsValue(boolean value) {
	this.type = 3;
	this.value = new Boolean(value);
    }

    /**
     * Constructs a CmsValue with the specified double value.
     * 
     * @param value
     *            the double value to store
     */
    public CmsValue(double value) {
	this.type = 4;
	this.value = new Double(value);
    }

    /**
     * Constructs a CmsValue with the specified byte[] value.
     * 
     * @param value
     *            the byte[] value to store
     */
    public CmsValue(byte[] value) {
	this.type = 5;
	this.value = value;
    }

    /**
     * Constructs a CmsValue with the specified Date value.
     * 
     * @param value
     *            the Date value to store
     */
    public CmsValue(Date value) {
	this.type = 6;
	this.value = value;
    }

    /**
     * Constructs a CmsValue with the specified list value.
     * 
     * @param value
     *            the list of CmsValue objects to store
     */
    public CmsValue(List value) {
	this.type = 7;
	this.value = value;
    }

    /**
     * Constructs a CmsValue with the specified map value.
     * 
     * @param value
     *            the String-to-CmsValue map to store
     */
    public CmsValue(Map value) {
	this.type = 8;
	this.value = value;
    }

    /**
     * Copy constructor - Constructs a CmsValue by deep-copying another
     * CmsValue.
     * 
     * @param source
     *            the other CmsValue object to copy values from
     */
    public CmsValue(CmsValue source) {
	// Strings and boxed numbers are immutable and are shared. Byte arrays, dates, lists and maps
	// are copied, and elements are copied recursively.
	this.type = source.type;
	switch (this.type) {
	case 2:
	case 3:
	case 1:
	case 4:
	    this.value = source.value;
	    break;
	case 5:
	    byte[] bytes = source.getBytes();
	    byte[] bytesCopy = new byte[bytes.length];
	    for (int i = 0; i < bytesCopy.length; i++) {
		bytesCopy[i] = bytes[i];
	    }
	    this.value = bytesCopy;
	    break;
	case 6:
	    this.value = new Date(source.getDate().getTime());
	    break;
	case 7:
	    List list = new ArrayList();
	    for (Iterator iter = source.getList().iterator(); iter.hasNext();) {
		CmsValue next = (CmsValue) iter.next();
		// A list that contains itself recurses until the stack overflows.
		list.add(new CmsValue(next));
	    }
	    this.value = list;
	    break;
	case 8:
	    Map map = new HashMap();
	    for (Iterator iter = source.getMap().entrySet().iterator(); iter
		    .hasNext();) {
		Map.Entry entry = (Map.Entry) iter.next();
		// Keys must be Strings, or a ClassCastException is thrown.
		map.put((String) entry.getKey(), new CmsValue((CmsValue) entry
			.getValue()));
	    }
	    this.value = map;
	    break;
	default:
	    throw new IllegalStateException("Unknown type: " + this.type);
	}
    }

    /**
     * Returns the type of object this object represents. Valid values are
     * 1 (String), 2 (int), 3 (boolean), 4 (double), 5 (byte[]), 6 (Date),
     * 7 (List) and 8 (Map).
     */
    public int getType() {
	return this.type;

    }

    /**
     * If this object represents a string value, the string value is returned.
     * An int value is returned as its decimal string. Otherwise, an
     * IllegalStateException is thrown.
     */
    public String getString() {
	switch (this.type) {
	case 1:
	    return (String) this.value;
	case 2:
	    // An int comes back as its decimal text, so 42 gives "42".
	    return this.value + "";
	default:
	    // checkType always throws here because the type is not 1, so the null return is never
	    // reached.
	    checkType(1);
	    return null;

	}
    }

    /**
     * If this object represents an integer value, the integer value is
     * returned. A string holding an integer is parsed. Otherwise, an
     * IllegalStateException is thrown.
     */
    public int getInt() {
	// A string holding an int is parsed: "42" gives 42. "", " 42" and "4x" fall through to
	// checkType, which throws IllegalStateException.
	if (this.type == 1) {
	    String str = (String) this.value;
	    if (str.length() > 0) {
		try {
		    return Integer.parseInt(str);
		} catch (NumberFormatException e) {
		}
	    }
	}

	checkType(2);
	return ((Integer) this.value).intValue();
    }

    /**
     * If this object represents a boolean value, the boolean value is returned.
     * Otherwise, an IllegalStateException is thrown.
     */
    public boolean getBoolean() {
	checkType(3);
	return ((Boolean) this.value).booleanValue();
    }

    /**
     * If this object represents a double value, the double value is returned.
     * Otherwise, an IllegalStateException is thrown.
     */
    public double getDouble() {
	checkType(4);
	return ((Double) this.value).doubleValue();
    }

    /**
     * If this object represents a byte[] value, the byte[] value is returned.
     * Otherwise, an IllegalStateException is thrown.
     */
    public byte[] getBytes() {
	checkType(5);
	return (byte[]) this.value;
    }

    /**
     * If this object represents a date value, the date value is returned.
     * Otherwise, an IllegalStateException is thrown.
     */
    public Date getDate() {
	checkType(6);
	return (Date) this.value;
    }

    /**
     * If this object represents a list of CmsValue objects, the list of
     * CmsValue objects is returned. Otherwise, an IllegalStateException is
     * thrown.
     */
    public List getList() {
	checkType(7);
	return (List) this.value;
    }

    /**
     * If this object represents a Map of String-to-CmsValue values, the Map of
     * String-to-CmsValue values is returned. Otherwise, an
     * IllegalStateException is thrown.
     */
    public Map getMap() {
	checkType(8);
	return (Map) this.value;
    }

    @Override
    public String toString() {
	// value prints through its own toString, so a byte[] shows as an array reference, not its
	// contents.
	return "{XmlRpcValue: " + "type=" + TYPE_NAMES[type] + ", value=\""
		+ value + "\"}";
    }

    /**
     * Converts the object into an XML-RPC value XML string and returns the XML.
     */
    public String toXml() {
	StringBuilder buffer = new StringBuilder();
	buffer.append("<value>");
	switch (getType()) {
	case 5:
	    buffer.append("<base64>");
	    buffer.append(Base64Codec.encode(getBytes()));
	    buffer.append("</base64>");
	    break;
	case 3:
	    buffer.append("<boolean>");
	    buffer.append((getBoolean()) ? "1" : "0");
	    buffer.append("</boolean>");
	    break;
	case 1:
	    buffer.append("<string>");
	    buffer.append(StringUtils.escapeXml(getString()));
	    buffer.append("</string>");
	    break;
	case 4:
	    buffer.append("<double>");
	    // Uses Java's decimal form: 0.5 gives "0.5", 1e10 gives "1.0E10".
	    buffer.append(getDouble());
	    buffer.append("</double>");
	    break;
	case 2:
	    buffer.append("<i4>");
	    buffer.append(getInt());
	    buffer.append("</i4>");
	    break;
	case 6:
	    buffer.append("<dateTime.iso8601>");
	    // Formats in UTC as ISO 8601 (for example 19980717T14:08:55), independent of the default
	    // locale.
	    TimeZone timeZone = TimeZone.getTimeZone("UTC");
	    SimpleDateFormat dateFormat = new SimpleDateFormat(
		    "yyyyMMdd'T'HH:mm:ss", Locale.US);
	    dateFormat.setTimeZone(timeZone);
	    buffer.append(dateFormat.format(this.getDate()));
	    buffer.append("</dateTime.iso8601>");
	    break;
	case 7:
	    buffer.append("<array>");
	    buffer.append("<data>");
	    // Elements are written in list order, each one nested through its own toXml.
	    for (Iterator iter = this.getList().iterator(); iter.hasNext();) {
		CmsValue next = (CmsValue) iter.next();
		buffer.append(next.toXml());
	    }
	    buffer.append("</data>");
	    buffer.append("</array>");
	    break;
	case 8:
	    buffer.append("<struct>");
	    // Members come out in the map's iteration order. Keys must be Strings and are escaped like
	    // string values.
	    for (Iterator iter = this.getMap().entrySet().iterator(); iter
		    .hasNext();) {
		Map.Entry entry = (Map.Entry) iter.next();
		buffer.append("<member>");
		buffer.append("<name>");
		buffer.append(StringUtils.escapeXml((String) entry.getKey()));
		buffer.append("</name>");
		buffer.append(((CmsValue) entry.getValue()).toXml());
		buffer.append("</member>");
	    }
	    buffer.append("</struct>");
	    break;
	default:
	    throw new IllegalStateException(
		    "Unknown XmlRpcValue type: " + getType());
	}
	buffer.append("</value>");

	return buffer.toString();
    }

    /**
     * Returns a readable form of the value for logging.
     */
    public String toDisplayString() {
	// Used only to build log text. The output is not XML-RPC and is not parsed back.
	StringBuilder buffer = new StringBuilder();
	switch (getType()) {
	case 5:
	    buffer.append(Base64Codec.encode(getBytes()));
	    break;
	case 3:
	    buffer.append((getBoolean()) ? "true" : "false");
	    buffer.append("</boolean>");
	    break;
	case 1:
	    buffer.append("\"");
	    buffer.append(getString());
	    buffer.append("\"");
	    break;
	case 4:
	    buffer.append(getDouble());
	    break;
	case 2:
	    buffer.append(getInt());
	    break;
	case 6:
	    buffer.append("<date>");
	    TimeZone timeZone = TimeZone.getTimeZone("UTC");
	    SimpleDateFormat dateFormat = new SimpleDateFormat(
		    "MMMM d, yyyy, h:mm aa");
	    dateFormat.setTimeZone(timeZone);
	    buffer.append(dateFormat.format(this.getDate()));
	    buffer.append("</date>");
	    break;
	case 7:
	    buffer.append("[");
	    boolean first = true;
	    for (Iterator iter = this.getList().iterator(); iter.hasNext();) {
		CmsValue next = (CmsValue) iter.next();
		if (!first) {
		    buffer.append(", ");
		}
		buffer.append(next.toDisplayString());
		first = false;
	    }
	    buffer.append("]");
	    break;
	case 8:
	    buffer.append("{");
	    first = true;
	    for (Iterator iter = this.getMap().entrySet().iterator(); iter
		    .hasNext();) {
		Map.Entry entry = (Map.Entry) iter.next();
		if (!first) {
		    buffer.append(", ");
		}
		// Map keys must be Strings, or the cast throws ClassCastException.
		buffer.append(StringUtils.escapeXml((String) entry.getKey()));
		buffer.append("=>");
		buffer.append(((CmsValue) entry.getValue()).toDisplayString());
		first = false;
	    }
	    buffer.append("}");
	    break;
	default:
	    throw new IllegalStateException(
		    "Unknown XmlRpcValue type: " + getType());
	}
	return buffer.toString();
    }

    private void checkType(int type) throws IllegalStateException {
	if (type != this.type) {
	    // TYPE_NAMES lookups need 0 to 8. The constructors only produce 1 to 8.
	    throw new IllegalStateException("XmlRpcValue: invalid type.  "
		    + "(Expected type: " + TYPE_NAMES[type]
		    + ", Actual type: " + TYPE_NAMES[this.type] + ")");
	}
    }
}
