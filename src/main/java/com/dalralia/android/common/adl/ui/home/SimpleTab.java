package com.dalralia.android.common.adl.ui.home;

import com.dalralia.android.common.adl.ui.AdlApp;

/**
 * A basic Home Tab that is always turned off. The callback method 'onSelected()' must be
 * implemented.
 */
abstract class SimpleTab extends HomeTab {
    private String title;
    private String icon;

    /**
     * Constructs a new instance.
     *
     * @param _activity The home activity which created this tab.
     * @param _title The requested (default) title of this tab.
     * @param _iconName The requested (default) icon name of this tab.
     */
    public SimpleTab(final HomeActivity _activity, final String _tabId, final String _title, final String _iconName) {
        super(_activity, _tabId);

        title = _title;

        icon = null;
        // The applet store can be null during startup. Icons come from the per-tab key
        // "toolbar-<tabId>-icon", and a null value falls back to the default.
        if (AdlApp.getInstance().getAppletStore() != null) {
            icon = AdlApp.getInstance().getAppletStore().getValue("toolbar-" + tabId + "-icon");
        }
        if (icon == null) icon = _iconName;
    }

    /**
     * The title is fixed; only the icon can be overridden from the applet store.
     */
    public String getTitle() { return title; }

    public String getIcon() { return icon; }

    // the action is implemented in subclasses
}
