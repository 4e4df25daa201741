/*
 * Base for home toolbar tabs; each tab holds its activity and tab id and supplies a title, an icon
 * and a selection action. The static create method maps a tab id to a concrete tab, ignoring case,
 * with default titles and icon file names. Any id it does not recognise becomes a ToolbarItem.
 */
package com.dalralia.android.common.adl.ui.home;

import com.dalralia.android.common.adl.ui.AdlApp;

public abstract class HomeTab {
    protected HomeActivity activity;
    protected String tabId;

    protected HomeTab(final HomeActivity _activity, final String _tabId) {
        activity = _activity;
        tabId = _tabId;
    }

    /**
     * A null tabId throws NullPointerException at the first comparison.
     */
    public static HomeTab create(final HomeActivity activity, final String tabId) {
        HomeTab tab;
        if (tabId.equalsIgnoreCase("notification")) {
            tab = new NotificationTab(activity, tabId, "Notifications",
                    "tab-messages-off.png", "Notifications", "tab-messages-on.png");
        } else if (tabId.equalsIgnoreCase("settings")){
            tab = new SettingsTab(activity, tabId, "Settings", "tab-setting.png");
        } else if (tabId.equalsIgnoreCase("global-search")){
            tab = new SearchTab(activity, tabId, "Search", "tab-search.png");
        } else if (tabId.equalsIgnoreCase("applet-selector")){
            tab = new AppletSelectorTab(activity, tabId, "Apps", "tab-apps.png");
        } else if (tabId.equalsIgnoreCase("binder")){
            String title = null;
            // The applet store may be null here; the title then stays null and falls back below.
            if (AdlApp.getInstance().getAppletStore() != null) {
                title = AdlApp.getInstance().getAppletStore().getValue("my-binder-name");
            }
            // An empty configured name also falls back to "Files".
            if (title == null || title.equals("")) title = "Files";
            tab = new BinderTab(activity, tabId, title, "tab-files.png");
        } else {
            tab = new ToolbarItem(activity, tabId);
        }
        return tab;
    }

    public abstract String getTitle();

    public abstract String getIcon();

    public abstract void onSelected();
}
