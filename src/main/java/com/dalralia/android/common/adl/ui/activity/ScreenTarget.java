/*
 * Holds either a Screen or a URL, depending on the constructor used; isUrl is true whenever no
 * screen is set, including a null Screen.
 */
package com.dalralia.android.common.adl.ui.activity;

import com.dalralia.android.common.adl.Screen;

class ScreenTarget {
	private Screen screen;
	private String url;
	public ScreenTarget(Screen screen) {
		this.screen = screen;
	}
	public ScreenTarget(String url) {
		this.url = url;
	}
	public boolean isUrl() {
		return screen == null;
	}
	public Screen getScreen() {
		return screen;
	}
	public String getUrl() {
		return url;
	}
}
