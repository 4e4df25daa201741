package com.dalralia.android.common.adl;

//identifies possible elements within an ADL file.
enum ElementType {
	/**
	 * One constant per element name; element names are upper-cased and looked up here.
	 */
	APP, APPLET, DATA, PROP, BANNER, RADIO, ADBAR, INTRO, LOCATOR, 
	INFO, SCREENS, SECTION, SCREEN, TABS, TAB, SLIDES, SLIDE, PAGES, PAGE, 
	AUTHENTICATION, SETTINGS, FORMSECTION, INPUT, FORM;
	
	private ElementType() {}
}
