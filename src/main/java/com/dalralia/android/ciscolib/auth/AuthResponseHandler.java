/*
 * SAX handler that pulls the text of the reasoncode and provisionstatus elements out of an
 * authentication reply, matching local names case-insensitively; authenticate reads both getters
 * once parsing ends. A text buffer exists only while inside one of those two elements, and any
 * warning or error aborts the parse by rethrowing it.
 */
package com.dalralia.android.ciscolib.auth;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class AuthResponseHandler extends DefaultHandler
{
	private String reasonCode;
	private String provisionStatus;
	/**
	 * Non-null only between the start and end tags of a matched element.
	 */
	private StringBuffer textBuffer;
	
	public String getReasonCode()
	{
		return reasonCode;
	}
	
	public String getProvisionStatus()
	{
		return provisionStatus;
	}
	
    /** SAX warning*/
    public void warning(SAXParseException exception)
            throws SAXParseException
    {
    	// Rethrowing even warnings means any parser complaint fails the whole parse, which
    	// authenticate reports as ERROR_01.
    	throw exception;
    }

    /** SAX error*/
    public void error(SAXParseException exception)
            throws SAXParseException
    {
    	throw exception;
    }

    /** SAX fatal error*/
    public void fatalError(SAXParseException exception)
            throws SAXParseException
    {
    	throw exception;
    }

    /** Start element*/
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
    	// Opening any other element discards the buffer, so only text directly between these tags
    	// counts.
    	if (localName.equalsIgnoreCase("reasoncode") || localName.equalsIgnoreCase("provisionstatus")) 
    	{
    		textBuffer = new StringBuffer();
    	}
    	else
    	{
    		textBuffer = null;
    	}
    }
    
    /** End element*/
    public void endElement(String uri, String localName, String qName)
    {
       	if (textBuffer != null)
       	{
        	if (localName.equalsIgnoreCase("reasoncode")) 
        	{
        		// A repeated element overwrites the earlier value; an element never seen leaves
        		// its getter returning null.
        		reasonCode = textBuffer.toString();
        	}
        	else if (localName.equalsIgnoreCase("provisionstatus")) 
        	{
        		provisionStatus = textBuffer.toString();
        	}
        	
        	textBuffer = null;
       	}
    }
    
    /** Characters*/
    public void characters(char[] ch, int start, int length)
    {
    	if (textBuffer != null)
    	{
    		textBuffer.append(ch,start,length);
    	}
    }

}
