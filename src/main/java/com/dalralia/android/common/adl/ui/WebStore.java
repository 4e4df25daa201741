/*
 * Wraps the shared preference store; every call reads or writes prefs directly, so all WebStore
 * instances see the same history and names.
 */
package com.dalralia.android.common.adl.ui;

/**
 * The web pages that the app opens, kept in prefs: the history of the session ("web.history",
 * one "title|url" line each, newest last) and the last url under a name ("web.&lt;name&gt;").
 */
public class WebStore {
	private static final int MAX_ENTRIES = 50;

	private final PreferenceStore prefs;

	public WebStore(PreferenceStore prefs) {
		this.prefs = prefs;
	}

	/**
	 * Starts a new session with an empty history.
	 */
	public void open() {
		// Setting null clears the history, so the next addEntry starts from the empty default.
		prefs.putString("web.history", null);
	}

	public void addEntry(String title, String url) {
		// Each entry adds one line; once the count passes 50, only the oldest line is cut, so 51
		// lines become 50.
		String history = prefs.getString("web.history", "") + title + "|" + url + "\n";
		String[] lines = history.split("\n");
		if (lines.length > MAX_ENTRIES) {
			history = history.substring(history.indexOf('\n') + 1);
		}
		prefs.putString("web.history", history);
	}

	/**
	 * Remembers the url under the name; a null name is stored as "web.".
	 */
	public void setValue(String name, String url) {
		prefs.putString("web." + (name != null ? name : ""), url);
	}

	public void prepareUrl(String name, String url) {
		setValue(name, url);
	}
}
