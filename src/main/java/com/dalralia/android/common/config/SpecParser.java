/*
 * Parses configuration XML into Spec, Item and Container objects using a SAX handler. The static
 * parse methods feed bytes to a namespace-aware parser with this class as the handler.
 * startElement builds a node for each element and attaches it to the node on top of a stack, prop
 * elements collect text into a property of that node, and endElement pops the stack. The result is
 * whichever element closed last, so the root may be a spec, an item or a container.
 */
package com.dalralia.android.common.config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class SpecParser extends DefaultHandler {
	public static Object parse(String rootXml)
			throws IOException, ParserConfigurationException, SAXException {
		// Strings are encoded as UTF-8 bytes before parsing.
		byte[] xmlBytes = rootXml.getBytes("UTF-8");
		return parse(xmlBytes);
	}

	public static Object parse(byte[] buffer)
			throws IOException, ParserConfigurationException, SAXException {
		InputStream is = new ByteArrayInputStream(buffer);
		return parse(is);
	}

	public static Object parse(InputStream is)
			throws IOException, ParserConfigurationException, SAXException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill localName, which every element check compares
		// against.
		spf.setNamespaceAware(true);
		// do not resolve external entities
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e) {
			// feature not supported by this parser
		}
		SAXParser sp = spf.newSAXParser();
		SpecParser handler = new SpecParser();
		sp.parse(new InputSource(is), handler);
		return handler.getResult();
	}

	private Locator locator;
	private Object result;
	private LinkedList elementStack;
	private String propKey;
	private StringBuffer textBuffer;

	public Object getResult() {
		return this.result;
	}

	/**
	 * Warnings are rethrown as well, so any parser diagnostic aborts the parse.
	 */
	public void warning(SAXParseException e) throws SAXParseException {
		throw e;
	}

	public void error(SAXParseException e) throws SAXParseException {
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXParseException {
		throw e;
	}

	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	/**
	 * Each document gets a fresh stack and prop state; result is not reset here and remains after
	 * endDocument for getResult.
	 */
	public void startDocument() {
		this.elementStack = new LinkedList();
		this.propKey = null;
		this.textBuffer = null;
	}

	public void endDocument() {
		this.elementStack = null;
		this.propKey = null;
		this.textBuffer = null;
	}

	public void startPrefixMapping(String prefix, String uri)
	{	
	}

	public void endPrefixMapping(String prefix)
	{	
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXParseException {
		Object parent = null;
		Object current = null;
		
		try {
			if (localName.equalsIgnoreCase("spec")) {
				// A spec is accepted only as the first element, when the stack is still empty.
				if (this.elementStack.size() > 0) {
					throw new SAXParseException("The spec element can only be the root element in the XML document.", this.locator);
				}
				Spec spec = new Spec(attributes);
				elementStack.add(spec);
				
			} else if (localName.equalsIgnoreCase("item")) {
				// An item or container at the root has no parent and is not attached to anything;
				// it becomes the result when it closes.
				if (elementStack.size() > 0)
					parent = elementStack.getLast();
				
				Item item = new Item(attributes);
				elementStack.add(item);
				
				// An item may sit in a spec or a container; Container.addItem merges quantities
				// when the id repeats there.
				if (parent != null) {
					if (parent instanceof Spec)
						((Spec) parent).addItem(item);
					else if (parent instanceof Container)
						((Container) parent).addItem(item);
					else {
						throw new SAXParseException("The item element must be nested within a spec or container element.", this.locator);
					}
				}
				
			} else if (localName.equalsIgnoreCase("container")) {
				if (elementStack.size() > 0)
					parent = elementStack.getLast();
				
				Container container = new Container(attributes);
				elementStack.add(container);
				
				if (parent != null) {
					if (parent instanceof Item)
						((Item) parent).addContainer(container);
					else {
						throw new SAXParseException("The container element must be nested within an item element.", this.locator);
					}
				}
				
			} else if (localName.equalsIgnoreCase("prop")) {
				this.propKey = attributes.getValue("key");
				// Creating the buffer turns text collection on; characters gathers text until the
				// matching end tag.
				this.textBuffer = new StringBuffer();
				
				current = elementStack.getLast();
				if (!(current instanceof Item || current instanceof Container || current instanceof Spec)) {
					throw new SAXParseException("The prop element must be nested within an item or container element.", this.locator);
				}
				if (this.propKey == null) {
					throw new SAXParseException("The prop element must have a key attribute.", this.locator);
				}
			} else {
				throw new SAXParseException("Unknown element: " + localName, this.locator);
			}
		} catch (IllegalArgumentException e) {
			// The model constructors reject a missing id, version or name with
			// IllegalArgumentException, which is rethrown as a parse error carrying the locator
			// position.
			throw new SAXParseException(e.getMessage(), this.locator);
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXParseException {
		if (localName.equalsIgnoreCase("spec") || localName.equalsIgnoreCase("item") || localName.equalsIgnoreCase("container")) {
			// Each closing structural element overwrites result, so once the root closes, result
			// holds the root node.
			this.result = this.elementStack.removeLast();
			
		} else if (localName.equalsIgnoreCase("prop")) {
			Object current = this.elementStack.getLast();
			if (current instanceof Item)
				((Item) current).setProperty(this.propKey, this.textBuffer.toString());
			else if (current instanceof Container)
				((Container) current).setProperty(this.propKey, this.textBuffer.toString());
			else if (current instanceof Spec)
				((Spec) current).setProperty(this.propKey, this.textBuffer.toString());
			else {
				throw new SAXParseException("The prop element must be nested within an item or container element.", this.locator);
			}
			// Clearing the buffer stops characters from collecting text outside a prop.
			this.propKey = null;
			this.textBuffer = null;
		}
	}

	public void characters(char[] ch, int start, int length)
	{
		// Text can arrive in several chunks, so it is appended rather than assigned; text outside
		// a prop is dropped.
		if (this.textBuffer != null)
			this.textBuffer.append(ch, start, length);
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
	{
	}

	public void processingInstruction(String target, String data)
	{
	}

	public void skippedEntity(String name)
	{
	}
}
