/*
 * SAX handler that fills one CcoUserProfile from a profile reply: reasoncode goes to
 * getReasonCode, known elements are copied into profile fields at their end tag, and repeated
 * price list and bill-to elements are collected in lists. Element names match case-insensitively.
 * One shared text buffer collects all character data and is cleared at each start and end tag once
 * it holds anything, so an element's value is the text seen since the previous tag. Errors abort
 * the parse; warnings fall through to DefaultHandler, which ignores them.
 */
package com.dalralia.android.ciscolib.auth;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class UserProfileHandler extends DefaultHandler 
{
	private String reasonCode;
	private CcoUserProfile profile;
	private StringBuffer textBuffer;
	
	
	public UserProfileHandler()
	{
		// Both lists are created up front because endElement only ever adds to them.
		profile = new CcoUserProfile();
		profile.priceListIds = new ArrayList<String>(); 
		profile.billToIds = new ArrayList<String>();
		textBuffer = new StringBuffer();
	}
	
	public String getReasonCode()
	{
		return reasonCode;
	}
	
	public CcoUserProfile getProfile()
	{
		return profile;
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
    	// Clearing only when non-empty skips a new buffer for tags with no text before them;
    	// either way the element starts from an empty buffer.
    	if (textBuffer.length() > 0)
    	{
    		textBuffer = new StringBuffer();
    	}
    }
    
    /** End element*/
    public void endElement(String uri, String localName, String qName)
    {
    	// For example, <city>Oslo</city> clears the buffer at the start tag, gathers "Oslo",
    	// assigns it to city and clears again; an unrecognised element only clears the buffer.
    	if (localName.equalsIgnoreCase("reasoncode")) 
    	{
    		reasonCode = textBuffer.toString();
    	}
    	else if (localName.equalsIgnoreCase("userfirstname")) 
    	{
    		profile.firstName = textBuffer.toString();
    	}
    	else if (localName.equalsIgnoreCase("userlastname")) 
    	{
    		profile.lastName = textBuffer.toString();
    	}
    	else if (localName.equalsIgnoreCase("userid")) 
    	{
    		// One value fills both id fields.
    		profile.userId = profile.ciscoId = textBuffer.toString();
    	}
    	else if (localName.equalsIgnoreCase("usertype")) 
    	{
    		profile.userType = textBuffer.toString();
    	}
    	else if (localName.equalsIgnoreCase("company")) 
    	{
    		profile.company = textBuffer.toString();
    	}
    	else if (localName.equalsIgnoreCase("street")) 
    	{
    		// street and street2 each also fill their matching address field.
    		profile.street = profile.address1 = textBuffer.toString();
    	}
    	else if (localName.equalsIgnoreCase("street2")) 
    	{
    		profile.street2 = profile.address2 = textBuffer.toString();
    	}
    	else if (localName.equalsIgnoreCase("city")) 
    	{
    		profile.city = textBuffer.toString();
    	}
    	else if (localName.equalsIgnoreCase("state")) 
    	{
    		profile.state = textBuffer.toString();
    	}
    	else if (localName.equalsIgnoreCase("country")) 
    	{
    		profile.country = textBuffer.toString();
    	}
    	else if (localName.equalsIgnoreCase("postalcode")) 
    	{
    		profile.postalCode = textBuffer.toString();
    	}
    	else if (localName.equalsIgnoreCase("phone")) 
    	{
    		profile.phone = textBuffer.toString();
    	}
    	else if (localName.equalsIgnoreCase("email")) 
    	{
    		profile.email = textBuffer.toString();
    	}
    	else if (localName.equalsIgnoreCase("jobtitle")) 
    	{
    		profile.jobTitle = textBuffer.toString();
    	}
    	else if (localName.equalsIgnoreCase("ERPPriceListID")) 
    	{
    		// Every occurrence is added in document order, duplicates included.
    		profile.priceListIds.add(textBuffer.toString());
    	}
    	else if (localName.equalsIgnoreCase("BillToID")) 
    	{
    		profile.billToIds.add(textBuffer.toString());
    	}
    	
    	if (textBuffer.length() > 0)
    	{
    		textBuffer = new StringBuffer();
    	}
    }
    
    /** Characters*/
    public void characters(char[] ch, int start, int length)
    {
   		// Appends unconditionally; whitespace between tags also lands here until the next tag
   		// clears it.
   		textBuffer.append(ch,start,length);
    }

}
