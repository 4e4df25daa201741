package com.dalralia.android.common.adl.ui.plugin.search;

import android.content.Context;
import android.content.Intent;

import com.dalralia.android.common.adl.Screen;

import java.util.List;

/**
 * Defines an interface that can used to perform inter-applet searches.
 */
public interface SearchPlugin {
	
	/**
	 * Invokes the search.
	 * 
	 * @param screen the screen from which the search is being performed
	 * @param input the text that is being searched for
	 * @return the collection of search results
	 */
	public List search(Screen screen, String input);
	
	/**
	 * Creates the intent needed to launch a new applet using the given 
	 * search result. 
	 * 
	 * @param screen the screen that was displayed when the click is made
	 * @param context the context from which the intent is being created
	 * @param item the item that was clicked on
	 * @return the intent that can be used to launch the applet. If the intent is null, no 
	 *         applet will be launched.
	 */
	public Intent createItemIntent(Screen screen, Context context, SearchResult item);

	/**
	 * @param screen the screen from which the search is being performed
	 * @return the text that is being used as a basis for searching
	 */
	public String getNoteText(Screen screen);
}
