/*
 * Kinds of target a request fills: image, background, tab, menu.
 */
package com.dalralia.android.common.ui.image;

public enum LoadOperation {

    LOAD_IMAGE, LOAD_BACKGROUND, LOAD_TAB_IMAGE, LOAD_MENU_IMAGE;

}
