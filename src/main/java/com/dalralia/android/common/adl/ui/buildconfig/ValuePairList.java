package com.dalralia.android.common.adl.ui.buildconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a named list of options as pairs of keys and values.
 * 
 * Keywords: input, choice
 */
public class ValuePairList {
	//---------------------------------------------------------------------------
	// Member variables

	// Descriptive of this container
	private String name;

	// Keys and values
	private List keys;
	private List values;

	//---------------------------------------------------------------------------
	// Constructors

	public ValuePairList(String name) {
		this.name = name;
		this.keys = new ArrayList();
		this.values = new ArrayList();
	}

	//---------------------------------------------------------------------------
	// Getters

	public String getName() {
		return name;
	}

	public int getCount() {
		return keys.size();
	}

	public String getKey(int index) {
		return (String)keys.get(index);
	}

	public String getValue(int index) {
		return (String)values.get(index);
	}

	//---------------------------------------------------------------------------
	// Setters

	public void addPair(String key, String value) {
		// A pair is dropped if either its key or its value is already present, so keys and values
		// stay unique and the two lists stay the same length and aligned by index.
		if (keys.contains(key) || values.contains(value)) {
			return;
		}

		keys.add(key);
		values.add(value);
	}
}
