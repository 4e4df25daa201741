package com.dalralia.android.common.adl.ui.plugin.search;

/**
 * Encapsulates a single result of a query against a SearchPlugin.
 */
public interface SearchResult {

	/**
	 * @return The value which should be used to match the result against the search
	 *         criteria for display
	 */
	public String getTitleText();
	
	/**
	 * @return The value which should be display to the user for this item
	 */
	public String getDescription();
	
	/**
	 * Indicates that there is no icon to be set for the list item.
	 */
	static final int NO_ICON = -1;

	/**
	 * @return The ID of the icon that should be used for this plug-in, can return
	 *         an ID of NO_ICON if there is no image to be retrieved
	 */
	public int getIconResId();

	/**
	 * @return the URL of the icon
	 */
	public String getIconUrl();
}
