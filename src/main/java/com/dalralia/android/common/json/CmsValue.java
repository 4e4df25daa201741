/*
 * Adds a JSON round trip to the XML-RPC value. from copies an XML-RPC tree into this class, toJson
 * writes any value as JSON text, and parse, fromJson and fromBytes read that text back through
 * JSONTokener and fromJsonValue. Type codes 1 to 7 select string, int, boolean, double, bytes,
 * date and list, and any other code is treated as a map. toJson casts nested values to this class,
 * so a tree must be built from it, as from and parse build it.
 */
package com.dalralia.android.common.json;

import com.dalralia.android.common.util.Base64Codec;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The XML-RPC value types of common.xmlrpc.CmsValue, with a JSON form for intent extras, saved
 * state and the node cache. The JSON keeps every type: doubles always carry a decimal point,
 * dates are written as {"$date": millis} and byte arrays as {"$base64": "..."}.
 */
public class CmsValue extends com.dalralia.android.common.xmlrpc.CmsValue
{
	public CmsValue(String value)
	{
		super(value);
	}

	public CmsValue(int value)
	{
		super(value);
	}

	public CmsValue(boolean value)
	{
		super(value);
	}

	public CmsValue(double value)
	{
		super(value);
	}

	public CmsValue(byte[] value)
	{
		super(value);
	}

	public CmsValue(Date value)
	{
		super(value);
	}

	public CmsValue(List value)
	{
		super(value);
	}

	public CmsValue(Map value)
	{
		super(value);
	}

	public Map asMap()
	{
		return getMap();
	}

	public String asString()
	{
		return getString();
	}

	/**
	 * Parses JSON written by toJson. Throws IllegalStateException for text that is not JSON.
	 */
	public static CmsValue parse(String json)
	{
		// Both checked exceptions are rethrown unchecked, so callers need no throws clause.
		try
		{
			return fromJsonValue(new JSONTokener(json).nextValue());
		}
		catch( JSONException e )
		{
			throw new IllegalStateException("Error parsing JSON value.", e);
		}
		catch( IOException e )
		{
			throw new IllegalStateException("Error parsing JSON value.", e);
		}
	}

	public static CmsValue fromJson(String json)
	{
		return parse(json);
	}

	public static CmsValue fromBytes(byte[] utf8Json)
	{
		try
		{
			// The bytes are decoded as UTF-8. Every Java runtime supports UTF-8, so this catch
			// only turns a checked exception into an unchecked one.
			return parse(new String(utf8Json, "UTF-8"));
		}
		catch( UnsupportedEncodingException e )
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deep copy of a value read from XML-RPC, with every nested value of this class.
	 */
	public static CmsValue from(com.dalralia.android.common.xmlrpc.CmsValue value)
	{
		switch( value.getType() )
		{
		case 1:
			return new CmsValue(value.getString());
		case 2:
			return new CmsValue(value.getInt());
		case 3:
			return new CmsValue(value.getBoolean());
		case 4:
			return new CmsValue(value.getDouble());
		case 5:
			return new CmsValue(value.getBytes());
		case 6:
			return new CmsValue(value.getDate());
		case 7:
			// Lists and maps are rebuilt element by element with from, so the result shares no
			// list or map with the input.
			List list = new ArrayList();
			for( Iterator iter = value.getList().iterator(); iter.hasNext(); )
				list.add(from((com.dalralia.android.common.xmlrpc.CmsValue)iter.next()));
			return new CmsValue(list);
		// Any type code other than 1 to 7 is read as a map.
		default:
			Map map = new HashMap();
			for( Iterator iter = value.getMap().entrySet().iterator(); iter.hasNext(); )
			{
				Map.Entry entry = (Map.Entry)iter.next();
				map.put(entry.getKey(), from((com.dalralia.android.common.xmlrpc.CmsValue)entry.getValue()));
			}
			return new CmsValue(map);
		}
	}

	public String toJson()
	{
		StringBuilder buffer = new StringBuilder();
		switch( getType() )
		{
		case 1:
			// quote adds the surrounding quotes and escapes, so a"b is written as "a\"b".
			buffer.append(JSONObject.quote(getString()));
			break;
		case 2:
			buffer.append(getInt());
			break;
		case 3:
			buffer.append(getBoolean());
			break;
		case 4:
			// Double.toString always writes a point or an exponent, so the value reads back as a double.
			buffer.append(Double.toString(getDouble()));
			break;
		case 5:
			// fromJsonValue reads this form back as bytes only when the object's single key is
			// "$base64".
			buffer.append("{\"$base64\":").append(JSONObject.quote(Base64Codec.encode(getBytes()))).append("}");
			break;
		case 6:
			// The date is stored as milliseconds since the epoch, so the epoch itself is written
			// as {"$date":0}.
			buffer.append("{\"$date\":").append(getDate().getTime()).append("}");
			break;
		case 7:
			buffer.append("[");
			for( Iterator iter = getList().iterator(); iter.hasNext(); )
			{
				buffer.append(((CmsValue)iter.next()).toJson());
				// Commas go only between elements, so an empty list gives [] and an empty map
				// gives {}.
				if( iter.hasNext() )
					buffer.append(",");
			}
			buffer.append("]");
			break;
		default:
			buffer.append("{");
			for( Iterator iter = getMap().entrySet().iterator(); iter.hasNext(); )
			{
				Map.Entry entry = (Map.Entry)iter.next();
				// Keys are cast to String, so a map with keys of any other type throws
				// ClassCastException here.
				buffer.append(JSONObject.quote((String)entry.getKey())).append(":").append(((CmsValue)entry.getValue()).toJson());
				if( iter.hasNext() )
					buffer.append(",");
			}
			buffer.append("}");
		}
		return buffer.toString();
	}

	private static CmsValue fromJsonValue(Object json) throws JSONException, IOException
	{
		if( json instanceof JSONObject )
		{
			JSONObject object = (JSONObject)json;
			// The one-key check keeps an ordinary object that merely contains a "$date" key as a
			// map.
			if( object.length() == 1 && object.has("$date") )
				return new CmsValue(new Date(object.getLong("$date")));
			if( object.length() == 1 && object.has("$base64") )
				return new CmsValue(Base64Codec.decode(object.getString("$base64")));
			Map map = new HashMap();
			// The result is a HashMap, so the key order of the JSON text is not kept.
			for( Iterator keys = object.keys(); keys.hasNext(); )
			{
				String key = (String)keys.next();
				map.put(key, fromJsonValue(object.get(key)));
			}
			return new CmsValue(map);
		}
		if( json instanceof JSONArray )
		{
			JSONArray array = (JSONArray)json;
			List list = new ArrayList();
			for( int i = 0; i < array.length(); i++ )
				list.add(fromJsonValue(array.get(i)));
			return new CmsValue(list);
		}
		// JSONTokener gives Integer for whole numbers that fit in an int. Larger ones such as
		// 3000000000 arrive as Long and become doubles here. A double written as 2.0 keeps its
		// point and reads back as a double.
		if( json instanceof Integer )
			return new CmsValue(((Integer)json).intValue());
		if( json instanceof Number )
			return new CmsValue(((Number)json).doubleValue());
		if( json instanceof Boolean )
			return new CmsValue(((Boolean)json).booleanValue());
		if( json instanceof String )
			return new CmsValue((String)json);
		// JSON null (JSONObject.NULL) matches none of the cases above and ends here.
		throw new JSONException("Not a value: " + json);
	}
}
