/*
 * Wraps one CMS node and its taxonomy term together with display data: icon URL, file type,
 * rating, rating count and a secure flag. Node values are read out of nested CmsValue maps. A node
 * is built either from raw node, term and field maps, or from the map produced by toValue. toValue
 * and the CmsValue constructor use the same seven keys, which lets a node travel between
 * activities as JSON. Multi-valued node fields are stored as a list whose first entry is a map
 * holding the value under "value"; findFieldValue reads that slot and setFieldValue writes it.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.util.Log;

import com.dalralia.android.common.json.CmsValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrupalNode {
	private static final String TAG = DrupalNode.class.getName();

	private Map nodeData;
	private Map termData;
	private String iconUrl;
	private String fileType;
	private double rating;
	private int ratingCount;
	private boolean secureDocument;

	/**
	 * Rating and rating count stay 0 here. When fields is non-null, both its name and description
	 * entries must be present, because their values are read without a null check.
	 */
	public DrupalNode(Map n, Map t, String iconUrl, Map fields, boolean secureDocument) {
		this.nodeData = n;
		this.termData = t;
		this.secureDocument = secureDocument;
		if(fields != null) 
		{
			this.fileType = ((CmsValue) fields.get("name")).getString();
			this.iconUrl = ((CmsValue) fields.get("description")).getString();
		}		
		
		// if the file type can't be found, make it unknown;
		// a non-empty term description takes precedence over the given icon URL
		if(this.fileType ==  null || this.fileType.equals("") ) {
		    this.fileType = "unknown";
		}		
		if(this.iconUrl == null || this.iconUrl.equals("")) {
			this.iconUrl = iconUrl;
		}
	}
	
	/**
	 * Reverses toValue; each of the seven keys toValue writes must be present in the map.
	 */
	public DrupalNode(CmsValue value) {
		Map data = value.getMap();
		this.nodeData = ((CmsValue) data.get("drupalNode")).getMap();
		this.termData = ((CmsValue) data.get("term")).getMap();
		this.rating = ((CmsValue) data.get("rating")).getDouble();
		this.ratingCount = ((CmsValue) data.get("ratingCount")).getInt();
		this.iconUrl = ((CmsValue) data.get("iconUrl")).getString();
		this.fileType = ((CmsValue) data.get("fileType")).getString();
		this.secureDocument = ((CmsValue) data.get("secureDocument")).getBoolean(); 
	}
	
	public CmsValue toValue() {
		Map data = new HashMap();
		data.put("drupalNode", new CmsValue(nodeData));
		data.put("term", new CmsValue(termData));
		data.put("rating", new CmsValue(this.rating));
		data.put("ratingCount", new CmsValue(this.ratingCount));
		data.put("iconUrl", new CmsValue(this.iconUrl));
		data.put("fileType", new CmsValue(this.fileType));
		data.put("secureDocument", new CmsValue(this.secureDocument));
		return new CmsValue(data);
	}
		
	public double getRating() {
		return this.rating;
	}
	
	public void setRating(double rating) {
		this.rating = rating;
	}
	
	public int getRatingCount() {
		return this.ratingCount;
	}
	
	public void setRatingCount(int ratingCount) {
		this.ratingCount = ratingCount;
	}
	
	public String getIconUrl() {
		return this.iconUrl;
	}
	
	public String getTitle() {
		return ((CmsValue) nodeData.get("title")).getString();
	}
	
	public String getSummary() {
		return findFieldValue(nodeData, "field_summary").getString();
	}
	
	public String getBody() {
		return ((CmsValue) nodeData.get("body")).getString();
	}
	
	public String getTermName() {
		return ((CmsValue) termData.get("name")).getString();
	}
	
	public boolean isVideo() {
		// Exact, case-sensitive match on the term name.
		return getTermName().equals("Videos");
	}
	
	public boolean isSecureDocument() {
		return this.secureDocument;
	}
	
	public Date getCreated() {
		return toDate((CmsValue) nodeData.get("created"));
	}
	
	public Date getChanged() {
		return toDate((CmsValue) nodeData.get("changed"));
	}
	
	public Date getPublished() {
		CmsValue val = findFieldValue(nodeData, "field_published");
		return toDate(val);
	}
	
	public String getNid() {
		return ((CmsValue) nodeData.get("nid")).getString();
	}
	
	public int getPageViews() {
		CmsValue val = findFieldValue(nodeData, "field_pageviews");
		return val.getInt();
	}
	
	/**
	 * Writes into nodeData in place, so a later toValue carries the new count.
	 */
	public void setPageViews(int views) {
		setFieldValue(nodeData, "field_pageviews", new CmsValue(views));
	}

	/**
	 * Returns null when the field's list is null or empty, or when its first entry is not a map.
	 * For a field stored as [{value: 42}] it returns the CmsValue 42.
	 */
	private CmsValue findFieldValue(Map node, String name) {
		CmsValue pv = (CmsValue) node.get(name);
		List items = pv.getList();
		if (items != null && items.size() > 0) {
			CmsValue first = (CmsValue) items.get(0);
			Map map = first.getMap();
			if (map != null) {
				return (CmsValue) map.get("value");
			}
		}

		return null;
	}
	
	/**
	 * Creates the list and stores it on the node when absent, and inserts an empty map when the
	 * list is empty. It then overwrites the "value" entry of the first map, so later
	 * findFieldValue calls see the new value.
	 */
	private void setFieldValue(Map node, String name, CmsValue value) {
		CmsValue pv = (CmsValue) node.get(name);
		List items = pv.getList();
		if (items == null) {
			items = new ArrayList();
			node.put(name, new CmsValue(items));
		}
		Map map;
		if (items.size() == 0) {
			map = new HashMap();
			items.add(0, new CmsValue(map));
		}
		else {
			CmsValue first = (CmsValue) items.get(0);
			map = first.getMap();
		}
		map.put("value", CmsValue.from(value));
	}
	
	/**
	 * Returns null for a null value, an empty or unparseable string, or a zero number. Numeric
	 * values count seconds, so an int 90 or the string "90.5" becomes 90000 or 90500 milliseconds
	 * after the epoch. Any other type code throws IllegalStateException.
	 */
	public Date toDate(CmsValue v) {
		if(v != null) {
			// type codes: 6 date, 4 double, 2 int, 1 string (seconds since the epoch)
			if(v.getType() == 6) { 
			return(v.getDate());
			}
			else {
				double date = 0;
				if(v.getType() == 4) {
					date = v.getDouble();
				}
				else if(v.getType() == 2) {
					date = (double) v.getInt();
				}
				else if(v.getType() == 1) {
					String s = v.getString();
					if (s.length() > 0) {
						try {
							date = Double.parseDouble(s);
						}
						catch (NumberFormatException ex) {
							Log.w(TAG, "Drupal node has an invalid creation date: "+s);
						}
					}
				}
				else {
					throw new IllegalStateException("Invalid type for creation date: "+v);
				}
				if(date != 0) {
					// seconds to milliseconds
					long ms = (long) (date * 1000D);
					return(new Date(ms));
				}
			}
		}
		return(null);
	}
}
