package com.dalralia.android.common.adl.ui.plugin.tree;

/**
 * Defines an item that can be retrieved from a TreePlugin. This item can be selected or has sub-items.
 */
public interface TreeItem {

	/**
	 * @return The value which should be displayed for this item.
	 */
	public String getTitleText();
	
	/**
	 * @return The description associated with the item
	 */
	public String getDescription();

	/**
	 * @return whether or not this item is selectable
	 */
	public boolean isSelectable();
	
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
