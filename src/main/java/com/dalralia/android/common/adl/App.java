package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Root of an ADL document: applets, properties, and the authentication and settings inputs.
 */
public class App implements ValueStore {
	private String adlVersion;
	private String revision;
	private String name;
	private List applets;
	private Map properties;
	private String authenticationType;
	private String authenticationUrl;
	private boolean cacheEnabled;
	private String allowDomain;
	private List authenticationInputs;
	private List settingsInputs;

	private boolean cacheDefault;

	public App(Attributes attributes) {
		adlVersion = attributes.getValue("adl");
		name = attributes.getValue("name");
		revision = attributes.getValue("revision");

		applets = new ArrayList();
		properties = new HashMap();
		authenticationInputs = new ArrayList();
		settingsInputs = new ArrayList();
		// Stays true unless authentication sets it.
		cacheDefault = true;
	}

	public void readAuthentication(Attributes attributes) {
		authenticationType = attributes.getValue("type");
		authenticationUrl = attributes.getValue("url");
		
		String temp = attributes.getValue("cache");
	    // Same attribute read twice: a missing cache gives cacheDefault true but cacheEnabled
	    // false; only "1" sets both true.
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

	public List getApplets() {
		return applets;
	}

	@Override
	public String getValue(String key) {
		return (String) properties.get(key);
	}

	@Override
	public void setValue(String key, String value) {
		properties.put(key, value);
	}

	public Map getProperties() {
		return properties;
	}

	public String getAuthenticationType() {
		return authenticationType;
	}

	public String getAuthenticationUrl() {
		return authenticationUrl;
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

	public List getAuthenticationInputs() {
		return authenticationInputs;
	}
	
	public void addAuthenticationInput(FormField field){
		authenticationInputs.add(field);
	}
	
	public void setAuthenticationType(String authenticationType){
		this.authenticationType = authenticationType;
	}
	
	public List getSettingsInputs() {
		return settingsInputs;
	}

	public void addSettingsInput(FormField input){
		settingsInputs.add(input);
	}
}
