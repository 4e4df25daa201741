/*
 * Loads MessageItem objects for a screen and a query string.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import com.dalralia.android.common.adl.Screen;

import java.util.List;

public interface MessageLoader {

    List load(Screen screen, String queryString);

}
