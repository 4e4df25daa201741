/*
 * Parses a campaign XML stream with SAX. It collects the subscriber's name and number, the text of
 * every group element, and, for the campaign whose name matches targetCampaign ignoring case, its
 * key/value pairs and whether its status reads OptedIn. parse runs a parser over the stream with a
 * fresh handler and returns that handler holding the results. startElement opens a text buffer,
 * characters fills it and endElement routes the text by element name, using inCampaign and
 * campaignName to tie inner elements to their campaign.
 */
package com.dalralia.android.common.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class CampaignXmlParser extends DefaultHandler
{
    private String name;
    private String number;
    private Set groups;

    private String targetCampaign;
    private boolean inCampaign;
    private boolean optedIn;
    private String campaignName;

    /**
     * Most recent key text; the next value element is stored under it.
     */
    private String currentKey;
    private Map values;
    /**
     * Non-null only between the start and end of one of the six text-bearing elements.
     */
    private StringBuffer textBuffer;

    public static CampaignXmlParser parse(String targetCampaign, InputStream in)
    {
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes SAX fill in localName, which every handler method matches
            // on; without it localName can be empty.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            CampaignXmlParser handler = new CampaignXmlParser(targetCampaign);
            parser.parse(new InputSource(in), handler);
            return handler;
        }
        catch( Throwable e )
        {
            // sneakyThrow never returns; the throw lets this compile without a return, and
            // SAXException or IOException reach the caller undeclared.
            throw sneakyThrow(e);
        }
    }

    // rethrows the given exception unchanged, even if it is a checked one
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so it checks nothing and the original Throwable propagates as
        // is.
        throw (T) thrown;
    }

    public CampaignXmlParser(String targetCampaign)
    {
        this.targetCampaign = targetCampaign;
        this.values = new HashMap();
        this.groups = new HashSet();
    }

    public String getName()
    {
        return name;
    }

    public String getNumber()
    {
        return number;
    }

    public Map getValues()
    {
        return values;
    }

    public Set getGroups()
    {
        return groups;
    }

    public boolean isOptedIn()
    {
        return optedIn;
    }

    // override DefaultHandler class
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        if( localName.equalsIgnoreCase("key") ||
            localName.equalsIgnoreCase("value") ||
            localName.equalsIgnoreCase("name") ||
            localName.equalsIgnoreCase("group") ||
            localName.equalsIgnoreCase("status") ||
            localName.equalsIgnoreCase("number") )
        {
            textBuffer = new StringBuffer();
        }
        else
        {
            // Any other element discards the buffer, so text in a listed element is lost if an
            // unlisted child element starts inside it.
            textBuffer = null;
        }

        if( localName.equalsIgnoreCase("campaign") )
        {
            inCampaign = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        if( textBuffer != null)
        {
            if( localName.equalsIgnoreCase("key") )
            {
                currentKey = textBuffer.toString();
            }
            else if( localName.equalsIgnoreCase("value") )
            {
                // A value counts only once the campaign's name element has been read, so a value
                // placed before the name in the same campaign is dropped.
                if( campaignName != null &&
                    campaignName.equalsIgnoreCase(targetCampaign) &&
                    currentKey != null )
                {
                    values.put(currentKey, textBuffer.toString());
                }
            }
            else if( localName.equalsIgnoreCase("name") )
            {
                if( inCampaign )
                    campaignName = textBuffer.toString();
                else
                    name = textBuffer.toString();
            }
            else if( localName.equalsIgnoreCase("group") )
            {
                groups.add(textBuffer.toString());
            }
            else if( localName.equalsIgnoreCase("status") )
            {
                // Example: <campaign><name>Spring</name><status>optedin</status></campaign> with
                // target "spring" sets optedIn, because both comparisons ignore case.
                if( inCampaign &&
                    campaignName != null &&
                    campaignName.equalsIgnoreCase(targetCampaign) &&
                    textBuffer.toString().equalsIgnoreCase("OptedIn") )
                {
                    optedIn = true;
                }
            }
            else if( localName.equalsIgnoreCase("number") )
            {
                number = textBuffer.toString();
            }
            textBuffer = null;
        }
        // A campaign end tag never has a buffer, so this check sits outside the textBuffer branch.
        if( localName.equalsIgnoreCase("campaign") )
        {
            inCampaign = false;
            // Clearing the name stops a later campaign's values and status from being credited to
            // this one before its own name arrives.
            campaignName = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        if( textBuffer != null )
            textBuffer.append(ch, start, length);
    }
}
