/*
 * Immutable entry of the settings list; the type code decides what a tap does. Every entry
 * SettingsAdapter builds passes a null actionUrl.
 */
package com.dalralia.android.common.adl.ui.home;

/**
 * One entry of the settings list. Types: 1 edit options, 2 binder, 4 url, 5 switch applet,
 * 6 flush downloads (see SettingsHomeActivity.handleSetting).
 */
class SettingsItem {
	private final int type;
	private final String title;
	private final String actionUrl;

	SettingsItem(int type, String title, String actionUrl) {
		this.type = type;
		this.title = title;
		this.actionUrl = actionUrl;
	}

	int getType() {
		return type;
	}

	String getTitle() {
		return title;
	}

	String getActionUrl() {
		return actionUrl;
	}
}
