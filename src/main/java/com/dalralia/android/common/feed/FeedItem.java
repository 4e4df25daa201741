/*
 * Mutable bean holding one parsed feed entry, filled through setters by the RSS and JSON feed
 * parsers. The constructor creates the category list and getCategories returns that same list, so
 * parsers add to it in place. The two lookup methods filter the list by scheme and treat a null
 * scheme as its own match.
 */
package com.dalralia.android.common.feed;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FeedItem {
	private String id;
	private String title;
	/**
	 * Null when no date was given or parsing failed; dateText may still hold the raw text.
	 */
	private Date date;
	private String dateText;
	private String link;
	private String author;
	private String description;
	private String imageUrl;
	/**
	 * List of FeedCategory objects; never null after construction.
	 */
	private List categories;
	
	public FeedItem() {
		this.categories = new ArrayList();
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getDateText() {
		return dateText;
	}
	public void setDateText(String dateText) {
		this.dateText = dateText;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public List getCategories() {
		return categories;
	}
	
	/**
	 * Returns all categories from the given scheme.
	 * Each item in the return list is a String.
	 */
	public List getCategoriesByScheme(String scheme) {
		List result = new ArrayList();
		Iterator it = getCategories().iterator();
		while (it.hasNext()) {
			FeedCategory cat = (FeedCategory)it.next();
			// A null scheme matches only categories without a scheme, so asking for null skips a
			// category whose scheme is "tags".
			if (scheme == null && cat.getScheme() == null) {
				result.add(cat.getTerm());
			} else if (scheme != null && cat.getScheme() != null && scheme.equals(cat.getScheme())) {
				result.add(cat.getTerm());
			}
		}
		return result;
	}
	
	/**
	 * Gets the first category that is of the given scheme.
	 * Null is returned if none is found.
	 */
	public String getFirstCategory(String scheme) {
		List catList = getCategoriesByScheme(scheme);
		// Order follows insertion, so the first category added with that scheme wins.
		return (catList.size() > 0 ? (String)catList.get(0) : null);
	}
}
