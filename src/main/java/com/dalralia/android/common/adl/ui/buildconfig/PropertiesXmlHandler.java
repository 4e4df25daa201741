/*
 * SAX handler that builds a map from pairs of key and value elements: text inside a key element
 * becomes the current key, and text inside a later value element is stored under it, so
 * <key>a</key><value>1</value> yields a mapped to 1.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a properties XML from the server into a map of keys to values.
 *
 */
class PropertiesXmlHandler extends DefaultHandler {
  private Map properties = new HashMap();
  private StringBuffer textBuffer;
  private String currentKey;

  public PropertiesXmlHandler() {
  }

  /**
   * Gets the properties.
   */
  public Map getProperties() {
    return properties;
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) {
    if (localName.equalsIgnoreCase("key")
        || localName.equalsIgnoreCase("value")) {
      textBuffer = new StringBuffer();
    } else {
      // Any other start tag drops the buffer, so a child element inside key or value stops that
      // text from being recorded.
      textBuffer = null;
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) {
    if (textBuffer != null) {
      if (localName.equalsIgnoreCase("key")) {
        currentKey = textBuffer.toString();
      } else if (localName.equalsIgnoreCase("value") && currentKey != null) {
        properties.put(currentKey, textBuffer.toString());
      }
      textBuffer = null;
    }
  }

  @Override
  public void characters(char ch[], int start, int length) {
    if (textBuffer != null) {
      textBuffer.append(ch, start, length);
    }
  }
}
