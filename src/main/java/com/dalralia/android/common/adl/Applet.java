/*
 * Holds one applet of an app. ADLReader builds it from the applet element, then calls the read
 * methods for its banner, radio, ad bar, intro, locator, info and screens child elements, and adds
 * sections, direct screens and prop values. Each screen closed inside the applet is registered so
 * it can be looked up by key. Access rules come from the acl attribute.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Applet implements ValueStore {
	private String adBarLandscapeUrl;
	private String adBarPortraitUrl;
	private String adBarTarget;
	private String adBarType;
	private String admin;
	private AccessControlList acl;
	private String bannerLandscapeUrl;
	private String bannerPortraitUrl;
	private String bannerType;
	private String bannerBackground;
	private String infoTitle;
	private String infoType;
	private String infoUrl;
	private int introAnimation;
	private String introIcon;
	private String introTarget;
	private String introLandscapeUrl;
	private String introPortraitUrl;
	private int introTime;
	private String introType;
	private String landscapeUrl;
	private String locatorUrl;
	private String name;
	private String portraitUrl;
	private String radioSecureUrl;
	private String radioTitle;
	private String radioType;
	private String radioUrl;
	private String revision;
	private String screensForeground;
	private String screensTitle;
	private String screensType;
	private String screensBackground;
	private String screensLandscapeUrl;
	private String screensPortraitUrl;
	private boolean screensCaptions;
	private int gridColumns;
	private String shortName;

	// A count used to assign an automatic key to screens within this applet
	// that don't have explicitly assigned screen ids. Screen keys are of the
	// form screen#1, screen#2, screen#3, etc.
	private int screenCounter;

	// The sections list contains ScreenGroup objects.
	// The screens list contains Screen objects only.
	private List sections;
	private List screens;

	private Map properties;

	/**
	 * Screens by key, filled by registerScreen; unlike the screens list it also holds screens
	 * nested in sections or in other screens.
	 */
	private Map screensById;

	public Applet(Attributes attributes) {
		name = attributes.getValue("name");
		shortName = attributes.getValue("shortname");
		revision = attributes.getValue("revision");
		portraitUrl = attributes.getValue("urlportrait");
		landscapeUrl = attributes.getValue("urllandscape");
		admin = attributes.getValue("admin");

		sections = new ArrayList();
		screens = new ArrayList();
		properties = new HashMap();
		// A missing or blank acl attribute gives a list with no names in selective mode, whose
		// isAllowed returns true for any set.
		acl = new AccessControlList(attributes.getValue("acl"));
		screensById = new HashMap();
	}

	public void readBanner(Attributes attributes) {
		bannerType = attributes.getValue("type");
		bannerPortraitUrl = attributes.getValue("urlportrait");
		bannerLandscapeUrl = attributes.getValue("urllandscape");
		bannerBackground = attributes.getValue("background");
	}

	public void readRadio(Attributes attributes) {
		radioType = attributes.getValue("type"); //radio type
		radioUrl = attributes.getValue("url"); //radio url
		radioSecureUrl = attributes.getValue("surl"); //secure radio url
		radioTitle = attributes.getValue("title"); //radio title
	}

	public void readAdBar(Attributes attributes) {
		adBarType = attributes.getValue("type"); //ad bar type
		adBarPortraitUrl = attributes.getValue("urlportrait"); //ad bar portrait URL for image
		adBarLandscapeUrl = attributes.getValue("urllandscape"); //ad bar landscape URL for image
		adBarTarget = attributes.getValue("target"); //ad bar target
	}

	public void readIntro(Attributes attributes) throws SAXException {
		introPortraitUrl = attributes.getValue("urlportrait");
		introLandscapeUrl = attributes.getValue("urllandscape");
		introType = attributes.getValue("type");
		introTarget = attributes.getValue("target");
		introIcon = attributes.getValue("icon");
		String text = attributes.getValue("time");
		// A missing time or animation leaves the field at its current value, 0 for a new applet;
		// "5" gives 5, while a non-integer such as "5s" stops the parse.
		if (text != null) {
			try {
				introTime = Integer.parseInt(text);
			} catch (NumberFormatException e) {
				throw new SAXException(
						"time attribute of intro element must be an integer");
			}
		}

		text = attributes.getValue("animation");
		if (text != null) {
			try {
				introAnimation = Integer.parseInt(text);
			} catch (NumberFormatException e) {
				throw new SAXException(
						"animation attribute of intro element must be an integer");
			}
		}
	}

	public void readLocator(Attributes attributes) {
		locatorUrl = attributes.getValue("url");
	}

	public void readInfo(Attributes attributes) {
		infoTitle = attributes.getValue("title");
		infoType = attributes.getValue("type");
		infoUrl = attributes.getValue("url");
	}

	public void readScreens(Attributes attributes) {
		screensTitle = attributes.getValue("title");
		screensType = attributes.getValue("type");
		screensBackground = attributes.getValue("background");
		screensForeground = attributes.getValue("foreground");
		screensPortraitUrl = attributes.getValue("urlportrait");
		screensLandscapeUrl = attributes.getValue("urllandscape");

		String temp = attributes.getValue("captions");
		// Captions are on only for the exact value "1".
		screensCaptions = (temp != null) && temp.equals("1");

		// The column count starts at 2 and only the gridN types change it, matched
		// case-insensitively: "GRID3" gives 3, while grid, cross, plus, any other type or no type
		// keep 2.
		gridColumns = 2;
		if(screensType != null) {
			if (screensType.equalsIgnoreCase("grid1")) {
				gridColumns = 1;
			} else if (screensType.equalsIgnoreCase("grid2")) {
				gridColumns = 2;
			} else if (screensType.equalsIgnoreCase("grid3")) {
				gridColumns = 3;
			} else if (screensType.equalsIgnoreCase("grid4")) {
				gridColumns = 4;
			} else if (screensType.equalsIgnoreCase("grid")) {
				gridColumns = 2;
			} else if (screensType.equalsIgnoreCase("cross")) {
				gridColumns = 2;
			} else if (screensType.equalsIgnoreCase("plus")) {
				gridColumns = 2;
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	/** The applet's id is its short name. */
	public String getId() { return getShortName(); }

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public String getLandscapeUrl() {
		return landscapeUrl;
	}

	public String getAdmin() {
		return admin;
	}

	public void addSection(ScreenGroup section) {
		sections.add(section);
	}

	public void addScreen(Screen screen) {
		screens.add(screen);
	}

	public String getBannerPortraitUrl() {
		return bannerPortraitUrl;
	}

	public String getBannerLandscapeUrl() {
		return bannerLandscapeUrl;
	}
	
	public String getBannerType(){
		return bannerType;
	}
	
	public String getBannerBackground(){
		return bannerBackground;
	}

	public String getAdBarPortraitUrl() {
		return adBarPortraitUrl;
	}

	public String getAdBarLandscapeUrl() {
		return adBarLandscapeUrl;
	}
	
	public String getAdBarTarget() {
		return adBarTarget;
	}

	public String getAdBarType(){
		return adBarType;
	}
	
	public int getIntroTime() {
		return introTime;
	}

	public String getIntroPortraitUrl() {
		return introPortraitUrl;
	}

	public String getIntroLandscapeUrl() {
		return introLandscapeUrl;
	}

	public String getIntroType() {
		return introType;
	}

	public String getScreensType() {
		return screensType;
	}
	
	public String getScreensBackground() {
		return screensBackground;
	}
	
	public String getScreensForeground() {
		return screensForeground;
	}
	
	public String getScreensPortraitUrl() {
		return screensPortraitUrl;
	}

	public String getScreensLandscapeUrl() {
		return screensLandscapeUrl;
	}

	public boolean isScreensCaptions() {
		return screensCaptions;
	}
	
	public List getScreens() {
		// Only screens that are direct children of the applet element; screens inside a section
		// are added to its ScreenGroup instead.
		return screens;
	}

	public int getGridColumns() {
		return gridColumns;
	}

	public AccessControlList getAcl() {
		return acl;
	}

	@Override
	public String getValue(String key) {
		// Null for a key no prop element set.
		return (String) properties.get(key);
	}

	public String getProperty(String key) { return getValue(key); }

	@Override
	public void setValue(String key, String value) {
		properties.put(key, value);
	}

	public Map getProperties() {
		return properties;
	}

	public void registerScreen(Screen screen) {
		String id = screen.getValue("screenid");
		// Without a screenid value the key is numbered from 1 in registration order, which is
		// end-tag order: the first unnamed screen to close is screen#1, and a nested screen closes
		// before its parent.
		if ((id == null) || id.equals("")) {
			id = "screen#" + (++screenCounter);
		}
		screen.setKey(id);
		// A repeated key replaces the earlier screen in the map.
		screensById.put(screen.getKey(), screen);
	}

	public Screen getScreen(String screenKey) {
		// Null when no registered screen has that key.
		return (Screen) screensById.get(screenKey);
	}
}
