/*
 * Immutable value holder for one grid entry. The three strings are stored as given, with no checks
 * for null or empty values.
 */
package com.dalralia.android.common.adl.ui.drupal;

/**
 * One content type of the drupal top grid: its icon, label and taxonomy tid.
 */
class DrupalContentItem {
	private final String iconUrl;
	private final String label;
	private final String tid;

	DrupalContentItem(String iconUrl, String label, String tid) {
		this.iconUrl = iconUrl;
		this.label = label;
		this.tid = tid;
	}

	String getIconUrl() {
		return iconUrl;
	}

	String getLabel() {
		return label;
	}

	String getTid() {
		return tid;
	}
}
