/*
 * Builds an object tree from ADL XML text with a SAX handler. parse feeds the whole string to one
 * parser. For each start tag, startElement maps the element name to an ElementType and checks that
 * the object on top of an open-element stack is an allowed parent. It then either attaches a new
 * model object to that parent and pushes it, or hands the attributes to the parent. endElement
 * pops the same kinds of objects, stores collected prop text into the top ValueStore and registers
 * closed screens with the current applet; the first object pushed becomes the result.
 */
package com.dalralia.android.common.adl;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.dalralia.android.common.util.HttpRequests;

public class ADLReader extends DefaultHandler {
	/**
	 * Root of the parsed tree: the first non-null stack top seen after a start tag, kept after
	 * endDocument so getResult can return it.
	 */
	private Object result;
	/**
	 * Fixed English locale for upper-casing element names, so matching against ElementType
	 * constants, e.g. "applet" to "APPLET", does not depend on the device's default locale.
	 */
	private Locale locale;

	/**
	 * Set at an applet start tag and cleared at its end tag; screens closed while it is null, such
	 * as those in a top-level form, are not registered anywhere.
	 */
	private Applet currentApplet;

	// elementStack contains App, Applet, ScreenGroup, Screen, Tab, Link,
	// Reference, Form or Section objects.
	private final Object[] elementStack = new Object[256];
	/**
	 * Count of used slots in elementStack; the top is at stackSize - 1.
	 */
	private int stackSize = 0;

	private final StringBuilder textBuffer = new StringBuilder();
	private String propertyKey;
	/**
	 * True only between a prop start tag and its end tag, so characters keeps just prop text.
	 */
	private boolean collectingText;

	/**
	 * Set by the most recent authentication or settings element and not cleared at its end; while
	 * it is 0, an input directly under app fails.
	 */
	private int inputParent; // 1=settings, 2=authentication

	public static Object parse(String xml) throws IOException,
			ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			// Turns off external general and parameter entities where the parser supports these
			// features; if it does not, the exception is swallowed and parsing goes on with the
			// parser's defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException | ParserConfigurationException e) {
			// the platform parser does not support these features
		}
		SAXParser parser = factory.newSAXParser();
		// A new handler per call, so no parse state carries over between documents.
		ADLReader handler = new ADLReader();

		StringReader reader = new StringReader(xml);
		parser.parse(new InputSource(reader), handler);

		// Null if nothing was ever pushed, e.g. a document holding only a data element.
		return handler.getResult();
	}

	public ADLReader() {
		locale = new Locale("en");
	}

	public Object getResult() {
		return result;
	}

	/**
	 * Clears the result, stack and text buffer before a new document is read.
	 */
	public void startDocument() {
		result = null;
		currentApplet = null;
		stackSize = 0;
		textBuffer.setLength(0);
		collectingText = false;
	}

	/**
	 * Clears the stack and text but keeps result for getResult.
	 */
	public void endDocument() {
		stackSize = 0;
		textBuffer.setLength(0);
		collectingText = false;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		ElementType type = null;
		try {
			// An unknown name makes valueOf throw, type stays null and the parse fails naming the
			// element. Only the local name is used, so a namespace prefix does not affect
			// matching.
			type = ElementType.valueOf(localName.toUpperCase(locale));			
		} catch(IllegalArgumentException e){
			// unknown names are reported below
		}
		
		if(type == null){
			throw new SAXException("Unknown element: " + localName);
		}
		// Elements that own children (app, applet, section, screen, tab, slide, page, formsection,
		// form) are pushed; the rest only update the parent on top and are never pushed, which
		// endElement mirrors.
		switch (type) {
		case APP: {
			App app = new App(attributes);
			pushElement(app);
			break;
		}
		case APPLET: {
			currentApplet = new Applet(attributes);
			// The applet is attached before it is pushed, so requireApp still sees the app on top.
			requireApp(localName).addApplet(currentApplet);
			pushElement(currentApplet);
			break;
		}
		case DATA:
			break;
		case PROP:
			// The key stays set until the end tag stores the trimmed text under it in whatever
			// ValueStore is on top, e.g. <prop key="color"> red </prop> inside a screen stores
			// "red" on that screen.
			propertyKey = attributes.getValue("key");
			if (propertyKey == null) {
				throw new SAXException(
						"The prop element must have a key attribute.");
			}
			startText();
			break;
		case BANNER:
			requireApplet(localName).readBanner(attributes);
			break;
		case RADIO:
			requireApplet(localName).readRadio(attributes);
			break;
		case ADBAR:
			requireApplet(localName).readAdBar(attributes);
			break;
		case INTRO:
			requireApplet(localName).readIntro(attributes);
			break;
		case LOCATOR:
			requireApplet(localName).readLocator(attributes);
			break;
		case INFO:
			requireApplet(localName).readInfo(attributes);
			break;
		case SCREENS:
			requireApplet(localName).readScreens(attributes);
			break;
		case SECTION: {
			ScreenGroup section = new ScreenGroup(attributes);
			requireApplet(localName).addSection(section);
			pushElement(section);
			break;
		}
		case SCREEN: {
			Screen screen = new Screen(attributes);
			// The parent decides where the screen goes: a section adds it to its group, an applet
			// to its own list, a list screen as a sub-screen, a carousel or grid screen as a
			// linked screen; other screen types reject it.
			Object element = peekElement();
			if (element instanceof ScreenGroup) {
				((ScreenGroup) element).addScreen(screen);
			} else if (element instanceof Screen) {
				Screen parentScreen = (Screen) element;
				if (parentScreen.getType().equalsIgnoreCase("list")) {
					parentScreen.addSubScreen(screen);
				} else if (parentScreen.getType().equalsIgnoreCase(
						"carousel")
						|| parentScreen.isGrid()) {
					parentScreen.addLinkedScreen(screen);
				} else {
					throw new SAXException(
							"Screen elements can only be nested within Screen elements of type \"list\" or one of the grid types.");
				}
			} else if (element instanceof Applet) {
				((Applet) element).addScreen(screen);
			} else {
				throw new SAXException(
						"Screen elements can only be nested within screen, section, or applet elements.");
			}
			// Pushed in every accepted case so nested screens, tabs and props attach to it.
			pushElement(screen);
			break;
		}
		case TABS: {
			Screen screen = requireScreen(localName);
			// tabs pushes nothing: its attributes become extras of the enclosing screen, and tab
			// elements inside still see that screen on top.
			screen.parseExtras(attributes);
			break;
		}
		case TAB: {
			Page tab = new Page(attributes);
			requireScreen(localName).addPage(tab);
			pushElement(tab);
			break;
		}
		case SLIDES: {
			// The top must implement DataSource, otherwise parsing stops.
			DataSource source = requireDataSource(localName);
			source.parseData(attributes);

			// If there is a dataurl attribute, the data at that URL is
			// parsed and each resulting link is added to the data source.
			String dataUrl = attributes.getValue("dataurl");
			if ((dataUrl != null) && !dataUrl.equals("")) {
				String text;
				try {
					// The URL is fetched synchronously during parsing and read as UTF-8; a failure
					// is wrapped in a SAXException that ends the whole parse.
					text = EntityUtils.toString(HttpRequests.fetchEntity(dataUrl), "UTF-8");
				} catch (IOException e) {
					throw new SAXException("IO Error reading data URL '" + dataUrl + "'", e);
				}
				// The fetched text is split into links with the source's record and field
				// separators, and the links are appended in list order.
				List list = Link.parseLinks(text, source
						.getRecordSeparator(), source.getFieldSeparator());
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					source.addLink((Link) iter.next());
				}
			}
			break;
		}
		case SLIDE: {
			Link link = new Link(attributes);
			requireDataSource(localName).addLink(link);
			pushElement(link);
			break;
		}
		case PAGES: {
			// pages only passes icon attributes to the enclosing tab.
			Page source = requireTab(localName);
			source.parseIcons(attributes);
			break;
		}
		case PAGE: {
			Reference reference = new Reference(attributes);
			requireTab(localName).addReference(reference);
			pushElement(reference);
			break;
		}
		case AUTHENTICATION:
			requireApp(localName).readAuthentication(attributes);
			// authentication and settings are not pushed, so inputs inside them see the app on top
			// and use this flag to pick the list.
			inputParent = 2;
			break;
		case SETTINGS:
			requireApp(localName).readSettings(attributes);
			inputParent = 1;
			break;
		case FORMSECTION: {
			Section section = new Section(attributes);
			requireForm(localName).addFormSection(section);
			pushElement(section);
			break;
		}
		case INPUT: {
			FormField field = new FormField(attributes);
			Object element = peekElement();
			// An input directly under the app goes to settings or authentication by inputParent;
			// under a form or form section it joins that object.
			if (element instanceof App) {
				switch (inputParent) {
				case 1: { // settings
					requireApp(localName).addSettingsInput(field);
					break;
				}
				case 2: { // authentication
					requireApp(localName)
							.addAuthenticationInput(field);
					break;
				}
				default:
					throw new SAXException("Unknown input parent: "
							+ inputParent);
				}
			} else if (element instanceof Form) {
				((Form) element).addInput(field);
			} else if (element instanceof Section) {
				((Section) element).addItem(field);
			} else {
				throw new SAXException(
						"Input elements can only be nested within authentication or form elements.");
			}
			break;
		}
		case FORM: {
			Form form = new Form(attributes);
			Object element = peekElement();
			// A form outside of any element becomes the document root.
			if (element != null) {
				if (requireScreen(localName).getParent() != null) {
					throw new SAXException(
							"Screen elements cannot have more than one form element.");
				}
				requireScreen(localName).setParent(form);
			}
			pushElement(form);
			break;
		}
		default:
			throw new SAXException("Unknown element type: " + type);
		}

		// Set once: the first start tag that leaves something on the stack fixes the root, and
		// later elements never replace it.
		if (result == null) {
			result = peekElement();
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		ElementType type = null;
		try {
			type = ElementType.valueOf(localName.toUpperCase(locale));			
		} catch(IllegalArgumentException e){
			// unknown names are reported below
		}
		if(type == null){
			throw new SAXException("Unknown element: " + localName);
		}
		
		switch (type) {
		case APP:
			// Each pop names the class the matching start tag pushed; elements that push nothing
			// fall to default and pop nothing.
			pop(App.class);
			break;
		case APPLET: {
			pop(Applet.class);
			currentApplet = null;
			break;
		}
		case PROP:
			// Uses the object on top at the end tag, normally the same one as at the start tag
			// because prop pushes nothing.
			requireValueStore(localName).setValue(propertyKey,
					endText().trim());
			propertyKey = null;
			break;
		case SECTION:
			pop(ScreenGroup.class);
			break;
		case SCREEN:
			// Registration comes before the pop so peekElement still returns the closing screen;
			// after the pop it would return the parent. By now the screen's nested prop values are
			// stored, so a screenid prop can be read.
			if (currentApplet != null) {
				currentApplet.registerScreen((Screen) peekElement());
			}
			pop(Screen.class);
			break;
		case TAB:
			pop(Page.class);
			break;
		case SLIDE:
			pop(Link.class);
			break;
		case PAGE:
			pop(Reference.class);
			break;
		case FORMSECTION:
			pop(Section.class);
			break;
		case FORM:
			pop(Form.class);
			break;
		default:
			break;
		}

	}

	/**
	 * SAX may split one run of text over several calls, so chunks are appended rather than
	 * replaced.
	 */
	public void characters(char[] ch, int start, int length) {
		if (collectingText) {
			textBuffer.append(ch, start, length);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Internals
	// //////////////////////////////////////////////////////////////////////////////

	// Utility methods

	private App requireApp(String elementName) throws SAXException {
		// Each require helper checks only the top of the stack, i.e. the direct parent, and names
		// the offending element in the error.
		Object element = peekElement();
		if (element instanceof App) {
			return (App) element;
		} else {
			throw new SAXException("The " + elementName
					+ " element must be nested within an app element.");
		}
	}

	private Applet requireApplet(String elementName) throws SAXException {
		Object element = peekElement();
		if (element instanceof Applet) {
			return (Applet) element;
		} else {
			throw new SAXException("The " + elementName
					+ " element must be nested within an applet element.");
		}
	}

	private Screen requireScreen(String elementName) throws SAXException {
		Object element = peekElement();
		if (element instanceof Screen) {
			return (Screen) element;
		} else {
			throw new SAXException("The " + elementName
					+ " element must be nested within a screen element.");
		}
	}

	private DataSource requireDataSource(String elementName)
			throws SAXException {
		Object element = peekElement();
		if (element instanceof DataSource) {
			return (DataSource) element;
		} else {
			throw new SAXException("The " + elementName
					+ " element must be nested within a screen or tab element.");
		}
	}

	private Page requireTab(String elementName) throws SAXException {
		Object element = peekElement();
		if (element instanceof Page) {
			return (Page) element;
		} else {
			throw new SAXException("The " + elementName
					+ " element must be nested within a tab element.");
		}
	}

	private Form requireForm(String elementName) throws SAXException {
		Object element = peekElement();
		if (element instanceof Form) {
			return (Form) element;
		} else {
			throw new SAXException("The " + elementName
					+ " element must be nested within a form element.");
		}
	}

	private ValueStore requireValueStore(String elementName)
			throws SAXException {
		// Any ValueStore on top accepts a prop, such as an App, Applet or Form.
		Object element = peekElement();
		if (element instanceof ValueStore) {
			return (ValueStore) element;
		} else {
			throw new SAXException(
					"The "
							+ elementName
							+ " element must be nested within an application, applet, screen, or tab element.");
		}
	}

	// Element stack methods

	private void pushElement(Object element) {
		// At most 256 pushed elements may be open at once; deeper nesting throws an unchecked
		// exception rather than a SAXException.
		if (stackSize < elementStack.length) {
			elementStack[stackSize] = element;
			stackSize++;
		} else {
			throw new RuntimeException("ADLReader open element stack overflow");
		}
	}

	private void pop(Class elementClass) throws SAXException {
		if (stackSize > 0) {
			Object element = elementStack[stackSize - 1];
			// Exact class comparison: an object whose class differs from the named class does not
			// match, even a subclass, and a mismatch or an empty stack stops the parse.
			if (element.getClass() == elementClass) {
				// Clears the slot so the stack no longer refers to the popped object.
				elementStack[stackSize - 1] = null;
				stackSize--;
			} else {
				throw new SAXException("Closing element "
						+ elementClass.getName()
						+ " element does not match opening element "
						+ element.getClass().getName() + ".");
			}
		} else {
			throw new SAXException("Closing element " + elementClass.getName()
					+ " element does not have a matching opening element.");
		}
	}

	private Object peekElement() {
		return stackSize > 0 ? elementStack[stackSize - 1] : null;
	}

	private void startText() {
		// Drops leftover text so the value holds only this prop's characters.
		textBuffer.setLength(0);
		collectingText = true;
	}

	private String endText() {
		collectingText = false;
		String text = textBuffer.toString();
		// Clears the buffer after copying so the next prop starts empty.
		textBuffer.setLength(0);
		return text;
	}
}
