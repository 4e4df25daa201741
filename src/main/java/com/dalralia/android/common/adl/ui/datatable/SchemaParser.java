/*
 * Builds a DataTableSchema from XML with a namespace-aware SAX parser. parseSchema makes a new
 * handler per call; startElement turns a schema element into the root object, each table element
 * into a TableSchema appended to it and kept as current, and each field element into a FieldSchema
 * appended to the current table. Other elements and all text are ignored, so the result depends
 * only on element names and attributes.
 */
package com.dalralia.android.common.adl.ui.datatable;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class SchemaParser extends DefaultHandler {

	public static DataTableSchema parseSchema(String schemaId, InputStream in) throws IOException, ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		SchemaParser handler = new SchemaParser(schemaId);
		parser.parse(new InputSource(in), handler);
		// Returns null if the document has no schema element.
		return handler.getSchema();
	}

	private DataTableSchema schema;
	private String schemaId;

	private TableSchema currentTable;

	private SchemaParser(String schemaId) {
		this.schemaId = schemaId;
	}

	public DataTableSchema getSchema() {
		return schema;
	}

	/**
	 * Warnings, recoverable errors and fatal errors all end the parse, so even a warning makes
	 * parseSchema throw.
	 */
	public void warning(SAXParseException ex) throws SAXParseException {
		throw ex;
	}

	public void error(SAXParseException ex) throws SAXParseException {
		throw ex;
	}

	public void fatalError(SAXParseException ex) throws SAXParseException {
		throw ex;
	}

	// Content handlers

	public void startDocument() {
	}

	public void endDocument() {
	}

	public void startPrefixMapping(String prefix, String uri) {
	}

	public void endPrefixMapping(String prefix) {
	}

	/**
	 * Names are matched on the local name ignoring case, so any prefix and 'Table' or 'TABLE' are
	 * accepted. A table must come after the schema element and a field inside a table; otherwise
	 * the null schema or currentTable throws NullPointerException.
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (localName.equalsIgnoreCase("schema")) {
			schema = new DataTableSchema(schemaId, atts);
		} else if (localName.equalsIgnoreCase("table")) {
			currentTable = new TableSchema(atts);
			schema.getTables().add(currentTable);
		} else if (localName.equalsIgnoreCase("field")) {
			currentTable.getFields().add(new FieldSchema(atts));
		} else {
			// Ignore.
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) {
		if (localName.equalsIgnoreCase("table")) {
			// Clearing the current table means a field after a closing table tag has no table to
			// join.
			currentTable = null;
		}
	}

	public void characters(char[] ch, int start, int length) {
	}

	public void ignorableWhitespace(char[] ch, int start, int length) {
	}

	public void processingInstruction(String target, String data) {
	}

	public void skippedEntity(String name) {
	}

}
