/*
 * Holds a second set of int layout ids: twenty-three consecutive values from 2131296256 to
 * 2131296278, in alphabetical name order with no gaps. Most names repeat a name from LayoutIds but
 * carry a different value, so callers must name the class they mean.
 */
package com.dalralia.android.common;

// Screen resource ids
public final class ScreenLayoutIds {

    public static final int adl_screen_list = 2131296256;
    public static final int binder_list = 2131296257;
    public static final int binder_list_item = 2131296258;
    public static final int build_config_list = 2131296259;
    /**
     * This name is plural, options, whereas LayoutIds has build_config_option_list, at 2130903051.
     */
    public static final int build_config_options_list = 2131296260;
    public static final int datatable_list = 2131296261;
    public static final int datatable_list_item = 2131296262;
    public static final int drupal_node_list = 2131296263;
    public static final int drupal_node_list_item = 2131296264;
    public static final int dynlist_list = 2131296265;
    public static final int edit_config = 2131296266;
    public static final int home = 2131296267;
    public static final int list_item_build_config = 2131296268;
    public static final int list_item_choose_top_item = 2131296269;
    public static final int message_plugin_list = 2131296270;
    public static final int message_plugin_list_item = 2131296271;
    public static final int rss_feed_list = 2131296272;
    public static final int rss_feed_list_item = 2131296273;
    public static final int search_plugin = 2131296274;
    public static final int set_account_app = 2131296275;
    public static final int set_applet = 2131296276;
    public static final int tree_plugin = 2131296277;
    public static final int web = 2131296278;
}
