/*
 * Named int constants, each a static final field holding a literal value. They are compile-time
 * constants, so the compiler copies each value into the code that uses it, and changing a value
 * here takes effect only in callers that are recompiled.
 */
package com.dalralia.android.common;

/**
 * No two constants here share a value. Keep it that way: two equal ids used as case labels in one
 * switch would not compile, and an equality test could not tell them apart.
 */
public final class DrawableIds {
    public static final int coming_soon = 2130837519;
    public static final int searchresulticon = 2130837572;
    public static final int fmicon = 2130837521;
    public static final int fmdefaulticon = 2130837520;
    public static final int form_divider = 2130837523;
    public static final int grid_selector_background = 2130837524;
    public static final int grid_selector_background_focus = 2130837525;
    public static final int grid_selector_background_pressed = 2130837526;
    /**
     * The three names built on build_config_container_foreground hold consecutive values
     * (2130837512, 2130837513, 2130837514), as do the three grid_selector_background names above
     * (2130837524 to 2130837526).
     */
    public static final int build_config_container_foreground = 2130837512;
    public static final int build_config_container_foreground_focused = 2130837513;
    public static final int build_config_container_foreground_pressed = 2130837514;
    public static final int image_broken = 2130837562;
    public static final int image_missing = 2130837565;
    public static final int image_loading = 2130837564;
    /**
     * image_broken_ is a separate constant one above image_broken (2130837563 against 2130837562).
     * The trailing underscore is part of the name, and the two are not interchangeable.
     */
    public static final int image_broken_ = 2130837563;
    public static final int shadow = 2130837577;
    
    /**
     * Declaration order does not follow value order: section_bar is declared last here but holds
     * the smallest value, 2130837573.
     */
    public static final int section_bar_unselected = 2130837575;
    public static final int section_bar_selected = 2130837574;
    public static final int section_bar = 2130837573;
    
    /**
     * Each tab group has a base name plus _gray and _white variants on three consecutive values.
     * For example, ic_tab_chat is 2130837550, ic_tab_chat_gray 2130837551 and ic_tab_chat_white
     * 2130837552.
     */
    public static final int ic_tab_chat_white = 2130837552;
    public static final int ic_tab_chat_gray = 2130837551;
    public static final int ic_tab_chat = 2130837550;
    public static final int ic_tab_controls_white = 2130837555;
    public static final int ic_tab_controls_gray = 2130837554;
    public static final int ic_tab_controls = 2130837553;
    public static final int ic_tab_award_white = 2130837549;
    public static final int ic_tab_award_gray = 2130837548;
    public static final int ic_tab_award = 2130837547;
    public static final int ic_tab_group_white = 2130837561;
    public static final int ic_tab_group_gray = 2130837560;
    public static final int ic_tab_group = 2130837559;
    public static final int ic_tab_cycle_white = 2130837558;
    public static final int ic_tab_cycle_gray = 2130837557;
    public static final int ic_tab_cycle = 2130837556;

    public static final int ic_contact_picture = 2130837528;

    public static final int badge_background = 2130837509;

    public static final int ic_menu_notifications = 2130837538;
    public static final int ic_menu_search = 2130837542;
    public static final int ic_menu_preferences = 2130837539;
    public static final int personicon = 2130837569;

    public static final int rssicon = 2130837571;
    public static final int fmsearchresulticon = 2130837522;

    public static final int notifyon_nobg = 2130837568;
    public static final int notifyoff_nobg = 2130837567;
    public static final int bluenotification = 2130837511;
    public static final int videorssicon = 2130837580;
    public static final int audiorssicon = 2130837505;
    public static final int appletdir_nobg = 2130837504;

    public static final int ic_menu_add = 2130837530;
    public static final int ic_menu_delete = 2130837531;
    public static final int ic_menu_send = 2130837543;
    public static final int ic_menu_share = 2130837544;
    public static final int ic_menu_refresh = 2130837540;
    public static final int ic_menu_eye = 2130837533;

    public static final int ic_menu_home = 2130837535;
    public static final int ic_menu_manage = 2130837536;

    public static final int collab_folder = 2130837518;
    public static final int collab_document = 2130837517;
    public static final int collab_discussion = 2130837516;

    public static final int binder = 2130837510;
    public static final int settings = 2130837576;
    /**
     * Shares its name with ViewIds.product but not its value (2130837570 against 2131099809), so a
     * reference must be qualified by the right class.
     */
    public static final int product = 2130837570;

    public static final int ic_btn_search = 2130837527;

    public static final int ic_menu_facebook = 2130837534;
    public static final int ic_menu_twitter = 2130837545;
    public static final int ic_menu_save = 2130837541;
    public static final int ic_menu_notebook = 2130837537;
    public static final int ic_menu_email = 2130837532;

    public static final int launcher_icon = 2130837566;

    public static final int splash_bg = 2130837578;
    public static final int splash_logo = 2130837579;

    public static final int ic_stat_notify = 2130837546;

    public static final int ic_lock_power_off = 2130837529;
}
