/*
 * Parses one data-sheet entry and orders entries by title. Both TITLE and DATASHEET_URL are
 * required, because getString throws JSONException when either is absent.
 */
package com.dalralia.android.common.adl.ui.products;

import org.json.JSONException;
import org.json.JSONObject;

class DataSheet {
	
	private String title;
	private String url;
	
	public DataSheet(JSONObject jsonObject) throws JSONException {
		title = jsonObject.getString("TITLE");
		url = jsonObject.getString("DATASHEET_URL");
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
        return url;
    }
	
	public String getDataSheetUrl() {
		return getUrl();
	}
	
	/**
	 * String.compareTo is case-sensitive, so titles starting with uppercase sort before lowercase
	 * ones.
	 */
	public int compareByTitle(DataSheet other) {
		return title.compareTo(other.title);
	}

}
