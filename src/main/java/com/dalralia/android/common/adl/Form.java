/*
 * Holds one form: its submission attributes, the inputs and form sections ADLReader adds to it,
 * and the prop values stored on it. It is built either from explicit values or from a form
 * element's attributes.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Form implements ValueStore {
	private String name;
	private String method;
	private String action;
	private String returnType;
	private String sectionLayout;
	private List inputs;
	private List formSections;

	private Map properties;
	
	/*
	 * The max number of rows displayed within form tables. Defaults to 0.
	 */
	private int maxRows;

	public Form(String name, String method, String action, String returnType){
		this.name = name;
		this.method = method;
		this.action = action;
		this.returnType = returnType;

		// Default layout for forms built from values; the attribute constructor sets it again.
		sectionLayout = "same-page";
		inputs = new ArrayList();
		formSections = new ArrayList();
		properties = new HashMap();
	}
	
	public Form(Attributes attributes) {
		this(attributes.getValue("name"),
			 attributes.getValue("method"),
			 attributes.getValue("action"),
			 attributes.getValue("returntype"));
		
		// Overwrites the default from the delegated constructor and restores it when the attribute
		// is absent; an empty value is kept as given.
		sectionLayout = attributes.getValue("sectionlayout");
		
		//If no section layout is specified, make it "same-page"
		if(sectionLayout == null){
			sectionLayout = "same-page";
		}
		
		String temp = attributes.getValue("maxrows");
		// A missing, empty or non-numeric maxrows keeps 0; "10" gives 10.
		if((temp != null) && !temp.equals("")) {
			try {
				maxRows = Integer.parseInt(temp);
			} catch(NumberFormatException e) {
				//do nothing (default value kept).
			}
		}
	}

	public String getReturnType() {
		return returnType;
	}

	public String getMethod() {
		return method;
	}
	
	public String getAction() {
		return action;
	}
	
	public int getMaxRows() {
		return maxRows;
	}
	
	public String getName() {
		return name;
	}
	
	public List getInputs() {
		return inputs;
	}
	
	public void addInput(FormField input){
		inputs.add(input);
	}
	
	public List getFormSections() {
		return formSections;
	}

	public void addFormSection(Section section) {
		formSections.add(section);
	}

	@Override
	public String getValue(String key) {
		return (String) properties.get(key);
	}

	@Override
	public void setValue(String key, String value) {
		// A repeated key keeps the last value.
		properties.put(key, value);
	}
}
