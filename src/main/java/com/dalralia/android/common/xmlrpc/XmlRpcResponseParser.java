/*
 * Turns an XML-RPC response into a CmsValue tree by handling SAX events. Each value start tag
 * pushes an XmlRpcMember onto a stack. Scalar end tags fill the top entry from the buffered
 * element text, and array or struct start tags give it an empty list or map. When a value closes,
 * it is popped and appended to, or put by name into, the container below it; if nothing is below,
 * it becomes the result. The static parse methods run one handler over the bytes and throw
 * XmlRpcFaultException when a fault element was seen.
 */
package com.dalralia.android.common.xmlrpc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import com.dalralia.android.common.util.Base64Codec;
import com.dalralia.android.common.util.DateHelper;

/**
 * This parser converts an XML-RPC String or byte[] into a CmsValue object. This
 * class handles faults by throwing XmlRpcFaultExceptions with faultCode and
 * faultString properties.
 * 
 * @see XmlRpcFaultException
 */
public class XmlRpcResponseParser extends DefaultHandler {
    // Element name to element code; these codes differ from CmsValue types.
    private static final Map TYPE_CODES;

    /**
     * Character data since the last start or end tag; both clear it, so only text directly between
     * two tags is seen.
     */
    private StringBuilder text;
    /**
     * Open values, innermost last; while params is open, its entry sits at the bottom.
     */
    private LinkedList stack;
    /**
     * Name read from the last name element, waiting for the next value to claim it.
     */
    private String memberName;
    private boolean fault;
    /**
     * Top-level value: the params list for a normal response, or the fault's struct, whose map
     * getFaultMap returns.
     */
    private CmsValue result;

    static {
	// Keys are lowercase because typeCodeOf lowercases element names, so dateTime.iso8601 matches
	// its entry.
	TYPE_CODES = new HashMap();
	TYPE_CODES.put("string", 1);
	TYPE_CODES.put("int", 2);
	TYPE_CODES.put("i4", 2);
	TYPE_CODES.put("boolean", 3);
	TYPE_CODES.put("double", 4);
	TYPE_CODES.put("datetime.iso8601", 5);
	TYPE_CODES.put("base64", 6);
	TYPE_CODES.put("name", 7);
	TYPE_CODES.put("member", 8);
	TYPE_CODES.put("value", 9);
	TYPE_CODES.put("params", 10);
	TYPE_CODES.put("array", 11);
	TYPE_CODES.put("struct", 12);
	TYPE_CODES.put("fault", 13);
    }

    /**
     * Parses an XML-RPC response string into a CmsValue and returns the
     * result. If a fault occured, an XmlRpcFaultException will be thrown.
     * 
     * @param xml
     *            an XML-RPC response
     * @throws XmlRpcFaultException
     *             if an XML-RPC fault occurs.
     */
    public static CmsValue parse(String xml) throws XmlRpcFaultException,
	    IOException, ParserConfigurationException, SAXException {
	return parse(xml.getBytes("UTF-8"));
    }

    /**
     * Parses an XML-RPC response byte stream into a CmsValue and returns the
     * result. If a fault occured, an XmlRpcFaultException will be thrown.
     * 
     * @param responseBytes
     *            an XML-RPC response byte stream
     * @throws XmlRpcFaultException
     *             if an XML-RPC fault occurs.
     */
    public static CmsValue parse(byte[] responseBytes)
	    throws XmlRpcFaultException, IOException,
	    ParserConfigurationException, SAXException {
	SAXParserFactory factory = SAXParserFactory.newInstance();
	// Namespace awareness makes the parser fill in localName, which the handler switches on.
	factory.setNamespaceAware(true);
	SAXParser parser = factory.newSAXParser();
	XmlRpcResponseParser handler = new XmlRpcResponseParser();
	ByteArrayInputStream is = new ByteArrayInputStream(responseBytes);
	parser.parse(new InputSource(is), handler);
	// A fault response has no params, so its struct value closes with an empty stack and becomes
	// the result.
	if (handler.isFault()) {
	    throw new XmlRpcFaultException(handler.getFaultMap());
	}
	return handler.getResult();
    }

    public XmlRpcResponseParser() {
	text = new StringBuilder();
	stack = new LinkedList();
    }

    public boolean isFault() {
	return fault;
    }

    public Map getFaultMap() {
	return result.getMap();
    }

    public CmsValue getResult() {
	return result;
    }

    // External entities are never loaded; they resolve to empty input.
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
	return new InputSource(new ByteArrayInputStream(new byte[0]));
    }

    /**
     * Warnings, recoverable errors and fatal errors all abort the parse by rethrowing.
     */
    @Override
    public void warning(SAXParseException exception) throws SAXParseException {
	throw exception;
    }

    @Override
    public void error(SAXParseException exception) throws SAXParseException {
	throw exception;
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXParseException {
	throw exception;
    }

    @Override
    public void startDocument() {
	text.setLength(0);
	stack.clear();
	memberName = null;
	fault = false;
	result = null;
    }

    @Override
    public void endDocument() {
	text = null;
	stack = null;
	memberName = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
	    Attributes attributes) {
	if (text.length() > 0) {
	    text.setLength(0);
	}

	switch (typeCodeOf(localName)) {
	// Pushes an entry holding an empty list; each param's value is appended to it as it closes.
	case 10: // params
	    stack.add(new XmlRpcMember());
	    ((XmlRpcMember) stack.getLast())
		    .setValue(new CmsValue(new ArrayList()));
	    break;
	case 13: // fault
	    fault = true;
	    break;
	// Array and struct appear inside a value, so the top entry is that value's, and it receives
	// the empty container.
	case 11: // array
	    ((XmlRpcMember) stack.getLast())
		    .setValue(new CmsValue(new ArrayList()));
	    break;
	case 12: // struct
	    ((XmlRpcMember) stack.getLast())
		    .setValue(new CmsValue(new HashMap()));
	    break;
	case 8: // member
	    break;
	// A pending member name moves onto the new entry and is cleared, so only the first value after
	// a name receives it.
	case 9: // value
	    stack.add(new XmlRpcMember());
	    if (memberName != null) {
		((XmlRpcMember) stack.getLast()).setName(memberName);
		memberName = null;
	    }
	    break;
	default:
	    // Ignore all other elements
	}
    }

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	XmlRpcMember leaf = null;

	switch (typeCodeOf(localName)) {
	case 1: // string
	    ((XmlRpcMember) stack.getLast()).setValue(new CmsValue(text
		    .toString()));
	    break;
	case 2: // int, i4
	    // Integer.parseInt does not trim, so padded text such as " 5" is rejected.
	    try {
		((XmlRpcMember) stack.getLast()).setValue(new CmsValue(
			Integer.parseInt(text.toString())));
	    } catch (NumberFormatException e) {
		throw new SAXException("Value is not an integer: "
			+ text.toString());
	    }
	    break;
	case 3: // boolean
	    // Only the exact texts 0 and 1 are accepted; true or a padded 1 raises SAXException.
	    if (text.toString().equals("0")) {
		((XmlRpcMember) stack.getLast()).setValue(new CmsValue(false));
	    } else if (text.toString().equals("1")) {
		((XmlRpcMember) stack.getLast()).setValue(new CmsValue(true));
	    } else {
		throw new SAXException("Value is not a boolean: "
			+ text.toString());
	    }
	    break;
	case 4: // double
	    try {
		((XmlRpcMember) stack.getLast()).setValue(new CmsValue(Double
			.parseDouble(text.toString())));
	    } catch (NumberFormatException e) {
		throw new SAXException("Value is not an double: "
			+ text.toString());
	    }
	    break;
	case 5: // dateTime.iso8601
	    try {
		// Dates are read as UTC, matching how CmsValue.toXml writes them.
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		Calendar calendar = DateHelper.parseDate(text.toString(),
			timeZone);
		((XmlRpcMember) stack.getLast()).setValue(new CmsValue(
			calendar.getTime()));
	    } catch (IllegalArgumentException e1) {
		throw new SAXException("Value is not a valid date: "
			+ text.toString());
	    }
	    break;
	case 6: // base64
	    try {
		((XmlRpcMember) stack.getLast()).setValue(new CmsValue(Base64Codec
			.decode(text.toString())));
	    } catch (IOException e) {
		throw new SAXException("Invalid base64 stream: "
			+ e.getMessage());
	    }
	    break;
	case 9: // value
	    // Pops the closing value; the entry now on top, if any, is the container it belongs to.
	    XmlRpcMember member = (XmlRpcMember) stack.removeLast();
	    if (!stack.isEmpty()) {
		leaf = ((XmlRpcMember) stack.getLast());
	    }

	    // A value without a type element is a string
	    if (member.getValue() == null) {
		member.setValue(new CmsValue(text.toString()));
	    }

	    // An empty stack means an outermost value outside params, as in a fault, and it becomes
	    // the result.
	    if (leaf == null) {
		result = member.getValue();
	    } else {
		if (leaf.getValue() == null) {
		    throw new SAXException("Non-leaf value is null");
		}

		// For params holding one param with value i4 7, the leaf is the params entry, so 7 is
		// appended to its list.
		if (leaf.getValue().getType() == 7) {
		    leaf.getValue().getList().add(member.getValue());
		} else if (leaf.getValue().getType() == 8) {
		    // A struct entry needs the name its value took from the preceding name element.
		    if (member.getName() == null) {
			throw new SAXException("Struct field does not have a name.");
		    }
		    leaf.getValue().getMap()
			    .put(member.getName(), member.getValue());
		} else {
		    throw new SAXException(
			    "Non-leaf value is not an array or struct: "
				    + leaf.getValue().getType());
		}
	    }
	    break;
	// Clears the name in case a member had a name but no value, so it cannot leak into a later
	// value.
	case 8: // member
	    memberName = null;
	    break;
	case 7: // name
	    memberName = text.toString();
	    break;
	// The params entry must be the last one left and must hold a list, which RpcClient returns as
	// the call's results.
	case 10: // params
	    result = ((XmlRpcMember) stack.removeLast()).getValue();

	    if (!stack.isEmpty()) {
		throw new SAXException(
			"Params element is not the topmost element in the response.");
	    }

	    if (result.getType() != 7) {
		throw new SAXException("Params element is not a list: "
			+ result.getType());
	    }
	    break;
	default:
	    // Ignore all other elements
	}

	// Clearing here means a parent's end tag sees only the text written after its last child
	// closed.
	if (text.length() > 0) {
	    text.setLength(0);
	}
    }

    @Override
    public void characters(char[] ch, int start, int length) {
	text.append(ch, start, length);
    }

    /**
     * Matching is case-insensitive; unknown elements such as methodResponse, param or data give -1
     * and fall to the ignoring default branch.
     */
    private int typeCodeOf(String name) {
	Integer code = (Integer) TYPE_CODES.get(name.toLowerCase());
	if (code != null) {
	    return code.intValue();
	}
	return -1;
    }
}
