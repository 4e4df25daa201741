/*
 * Holds the root model of an ADL document. ADLReader creates it from the app element's attributes,
 * then fills its applet list, prop values and authentication or settings input lists as child
 * elements are parsed.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class App implements ValueStore {
	private String adlVersion;
	private String revision;
	private String name;
	private List<Applet> applets;
	/**
	 * Prop values keyed by their prop key; a repeated key keeps the last value.
	 */
	private Map properties;
	private String authenticationType;
	private String authenticationUrl;
	private boolean cacheEnabled;
	private String allowDomain;
	private List<FormField> authenticationInputs;
	private List<FormField> settingsInputs;

	/**
	 * Starts true, so an app with no authentication element still reports isSaveAccount as true.
	 */
	private boolean cacheDefault;

	public App(Attributes attributes) {
		adlVersion = attributes.getValue("adl");
		name = attributes.getValue("name");
		revision = attributes.getValue("revision");

		applets = new ArrayList<Applet>();
		properties = new HashMap();
		authenticationInputs = new ArrayList<FormField>();
		settingsInputs = new ArrayList<FormField>();
		cacheDefault = true;
	}

	public void readAuthentication(Attributes attributes) {
		authenticationType = attributes.getValue("type");
		authenticationUrl = attributes.getValue("url");
		
		String temp = attributes.getValue("cache");
	    // One cache attribute feeds two flags with different defaults: absent gives cacheDefault
	    // true and cacheEnabled false, "1" gives both true, and any other value, e.g. "0", gives
	    // both false.
	    cacheDefault = (temp == null) || temp.equals("1");
		
		temp = attributes.getValue("cache");
    	cacheEnabled = (temp != null) && temp.equals("1");
		
    	allowDomain = attributes.getValue("allowdomain");
		
		
	}
	
	public void readSettings(Attributes attributes) {
		// settings attributes are not read
	}

	public void addApplet(Applet applet) {
		applets.add(applet);
	}

	public String getName() {
		return name;
	}

	public List<Applet> getApplets() {
		return applets;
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
		// Returns the map field itself, so changes made through it show up in getValue.
		return properties;
	}

	public String getAuthenticationType() {
		return authenticationType;
	}

	public String getAuthenticationUrl() {
		return authenticationUrl;
	}

	/**
	 * True unless the authentication element's cache attribute is given and not "1": the account
	 * values are then kept with the user data.
	 */
	public boolean isSaveAccount() {
		return cacheDefault;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}
	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public String getAllowDomain() {
		return allowDomain;
	}

	public List<FormField> getAuthenticationInputs() {
		return authenticationInputs;
	}
	
	public List<FormField> getAccountFields() { return getAuthenticationInputs(); }

	public void addAuthenticationInput(FormField field){
		authenticationInputs.add(field);
	}
	
	public void setAuthenticationType(String authenticationType){
		this.authenticationType = authenticationType;
	}
	
	public List<FormField> getSettingsInputs() {
		return settingsInputs;
	}

	public List<FormField> getDeviceSettings() { return getSettingsInputs(); }

	public void addSettingsInput(FormField input){
		settingsInputs.add(input);
	}
}
