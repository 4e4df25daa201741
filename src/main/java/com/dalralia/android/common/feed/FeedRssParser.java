package com.dalralia.android.common.feed;

import com.dalralia.android.common.util.DateHelper;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an RSS or Atom feed.
 * Each feed item starts with <item> or <entry> and has sub-elements such as
 * <title>, <pubDate>, <link> and <category>.
 */
public class FeedRssParser extends DefaultHandler {
	/**
	 * Text seen since the last start or end tag; it is reset at each tag, so it holds only the
	 * current element's direct text.
	 */
	private StringBuffer textBuffer;
	private FeedItem currentItem;
	private List items;
	private boolean inAuthor;
	/**
	 * Domain from a <category> with no term, kept until that category's closing tag uses it as the
	 * scheme.
	 */
	private String pendingDomain;
	
	public static FeedResult parse(String text) 
		throws IOException, ParserConfigurationException, SAXException {
		// The default factory is not namespace aware, so localName and uri may arrive empty, and
		// none of the name tests match.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		FeedRssParser handler = new FeedRssParser();
		StringReader stringReader = new StringReader(text);
		InputSource inputSource = new InputSource(stringReader);
		parser.parse(inputSource, handler);
		return handler.buildResult();
	}

	public FeedResult buildResult() {
		// Kind 1 marks an RSS or Atom feed. Callable only after parse has run startDocument, since
		// items is null before.
		return new FeedResult(1, (FeedItem[])items.toArray(new FeedItem[0]));
	}
	
	// --- Begin SAX callbacks

	/**
	 * Resolves every external entity to empty content so that nothing is fetched.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// Every external entity reads as empty text, so no DTD or file is opened.
		return new InputSource(new StringReader(""));
	}

	@Override
	public void warning(SAXParseException e) {
		// Warnings are ignored.
	}

	@Override
	public void error(SAXParseException e) {
		// Reset the state to skip the current item and continue parsing. XML says that "error" means
		// "the document is not well formed, but the XML parser can attempt to continue parsing."
		// Just throw away any text we've received and continue processing.
		textBuffer = new StringBuffer();
		// Later children of the broken item are ignored until the next <item> or <entry>; the item
		// already added stays in the list.
		currentItem = null;
		inAuthor = false;
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXParseException {
		// This error is not recoverable, so rethrow the exception.
		throw e;
	}
	
	@Override
	public void startDocument() {
		// Reset here so a handler used again does not carry items over.
		items = new ArrayList();
		textBuffer = new StringBuffer();
		currentItem = null;
		inAuthor = false;
	}

	@Override
	public void endDocument() {
		// Just reset all the variables we have to free up some memory.
		textBuffer = new StringBuffer();
		currentItem = null;
		inAuthor = false;
	}

	/**
	 * Starts an element. Namespaced tags such as media:thumbnail are matched
	 * by their uri and localName.
	 */
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		if (localName.equalsIgnoreCase("item") || localName.equalsIgnoreCase("entry")) {
			// New feed item to process.
			currentItem = new FeedItem();
			// Added at once, so an item stays in the list even if the feed breaks off before it
			// closes.
			items.add(currentItem);
		} else if (currentItem == null) {
			// We haven't even hit our first feed item yet, so ignore.
		} else if (localName.equalsIgnoreCase("link")) {
			// Link tag.
			String href = attributes.getValue("href");
			if (href != null) {
				String rel = attributes.getValue("rel");
				// Only rel="alternate" links are kept; Atom treats a link with no rel as alternate.
				if (rel == null || rel.equalsIgnoreCase("alternate")) {
					currentItem.setLink(href);
				}
			}
		} else if (localName.equalsIgnoreCase("author")) {
			// Need to parse the nested <name> element.
			inAuthor = true;
		} else if (localName.equalsIgnoreCase("category")) {
			// A category with a term also carries a scheme. Otherwise remember the
			// domain attribute until the category text arrives.
			String term = attributes.getValue("term");
			// An Atom category carries its term as an attribute, and its scheme may be null.
			if (term != null) {
				FeedCategory cat = new FeedCategory();
				cat.setScheme(attributes.getValue("scheme"));
				cat.setTerm(term);
				currentItem.getCategories().add(cat);
			} else {
				pendingDomain = attributes.getValue("domain");
			}
			
		} else if (uri.equalsIgnoreCase("http://search.yahoo.com/mrss/") && 
			localName.equalsIgnoreCase("thumbnail")) {
			// Use the first image listed if multiple are given.
			if (currentItem.getImageUrl() == null) {
				currentItem.setImageUrl(attributes.getValue("url"));
			}
		}
		// Throw away any white space or text that appeared before this tag.
		if (textBuffer.length() > 0) textBuffer = new StringBuffer();
	}
	
	/**
	 * Ends an element. Tags are checked by their localName.
	 */
	@Override
	public void endElement(String uri, String localName, String name) {
		if (localName.equalsIgnoreCase("item") || localName.equalsIgnoreCase("entry")) {
			// Closing an item makes later tags outside items ignored.
			currentItem = null;
		} else if (currentItem == null) {
			// We haven't even hit our first feed item yet, so ignore.
		} else if (localName.equalsIgnoreCase("id")) {
			// <id> holds the item ID.
			currentItem.setId(textBuffer.toString().trim());
			
		} else if (localName.equalsIgnoreCase("guid")) {
			// <guid> holds the item ID as well.
			currentItem.setId(textBuffer.toString().trim());
			
		} else if (localName.equalsIgnoreCase("title")) {
			currentItem.setTitle(textBuffer.toString().trim());
			
		} else if (localName.equalsIgnoreCase("pubDate")) {
			// Only for RSS 2.0.
			// Keep the raw text before parsing it.
			currentItem.setDateText(textBuffer.toString().trim());
			try {
				TimeZone tz = TimeZone.getTimeZone("UTC");
				// RFC 822 dates such as "Mon, 02 Jan 2006 15:04:05 GMT". The pattern uses English
				// day and month names; a date that fails to parse leaves the date null while
				// dateText is kept.
				SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
				format.setTimeZone(tz);
				currentItem.setDate(format.parse(textBuffer.toString().trim()));
			} catch (ParseException e) {
				// If unable to parse, discard the date.
			}
			
		} else if (localName.equalsIgnoreCase("published") || localName.equalsIgnoreCase("date")) {
			// Atom <published> or <dc:date>.
			currentItem.setDateText(textBuffer.toString().trim());
			try {
				// We just treat it as UTC time.
				TimeZone tz = TimeZone.getTimeZone("UTC");
				Calendar c = DateHelper.parse(textBuffer.toString().trim(), tz);
				currentItem.setDate(c.getTime());
				
			} catch (IllegalArgumentException e) {
				// If unable to parse, discard the date.
			}
			
		} else if (localName.equalsIgnoreCase("link")) {
			// Link tag within the item.
			if (textBuffer.length() > 0) currentItem.setLink(textBuffer.toString().trim());
		} else if (localName.equalsIgnoreCase("creator")) {
			// Simple format for Dublin Core RSS feeds.
			currentItem.setAuthor(textBuffer.toString().trim());
		} else if (localName.equalsIgnoreCase("description") || localName.equalsIgnoreCase("summary")) {
			// summary is used by Atom
			currentItem.setDescription(textBuffer.toString().trim());
		} else if (localName.equalsIgnoreCase("author")) {
			// Leaving the <author> tag.
			inAuthor = false;
		} else if (localName.equalsIgnoreCase("name")) {
			// Used for both ATOM and RSS atom:author tag.
			if (inAuthor) {
				// This is a nested <name> under our <author> tag
				currentItem.setAuthor(textBuffer.toString().trim());
			}
		} else if (localName.equalsIgnoreCase("category")) {
			// An empty category is dropped, and its pending domain stays to be used by the next
			// category.
			if (textBuffer.length() > 0) {
				FeedCategory cat = new FeedCategory();
				cat.setScheme(pendingDomain);
				cat.setTerm(textBuffer.toString().trim());
				currentItem.getCategories().add(cat);
				pendingDomain = null;
			}
		} else if (localName.equalsIgnoreCase("icon")) {
			// Used in Atom.
			currentItem.setImageUrl(textBuffer.toString().trim());
		}
		
		// Throw away any white space received.
		if (textBuffer.length() > 0) textBuffer = new StringBuffer();
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one text node over several calls, so the pieces are appended.
		textBuffer.append(ch, start, length);
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {
	}

	@Override
	public void endPrefixMapping(String prefix) {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) {
	}
	
	@Override
	public void processingInstruction(String target, String data) {
		// Processing instructions are ignored.
	}

	/**
	 * This is any undefined entity. For example, by default, &nbsp; will appear here.
	 * Note that &amp;, &lt;, &gt;, &quot;, and &apos; are defined by default, and will automatically be
	 * converted before it gets here to &, <, >, ", and ', respectively.
	 */
	@Override
	public void skippedEntity(String name) {
		// Add back the undefined entity name into the text buffer so that it gets preserved.
		if (textBuffer != null) {
			// Kept as "&name;" so the text reads as it did in the source.
			textBuffer.append('&');
			textBuffer.append(name);
			textBuffer.append(';');
		}
	}
	
	// --- End SAX callbacks
}
