package com.dalralia.android.common.adl.ui.home;

import com.dalralia.android.common.adl.ui.AdlApp;

/**
 * An item which can be turned on or off. The current state must be implemented.
 */
abstract class ToggleTab extends HomeTab {
    private String title;
    private String offIcon;
    private String activeTitle;
    private String onIcon;

    /**
     * Constructs a new instance.
     *
     * @param _activity The home activity which created this tab.
     * @param _title The default title of this tab.
     * @param _offIconName The default off icon name of this tab.
     * @param _activeTitle The default title of this tab when active.
     * @param _onIconName The default on icon name of this tab.
     */
    public ToggleTab(final HomeActivity _activity, final String _tabId, final String _title,
            final String _offIconName, final String _activeTitle, final String _onIconName) {
        super(_activity, _tabId);

        title = _title;
        activeTitle = _activeTitle;
        offIcon = null;
        onIcon = null;
        // Each icon falls back to its default on its own, so one of the two can be overridden
        // without the other.
        if (AdlApp.getInstance().getAppletStore() != null) {
            offIcon = AdlApp.getInstance().getAppletStore().getValue("toolbar-" + tabId + "-off-icon");
            onIcon = AdlApp.getInstance().getAppletStore().getValue("toolbar-" + tabId + "-on-icon");
        }
        if (offIcon == null) offIcon = _offIconName;
        if (onIcon == null) onIcon = _onIconName;
    }

    /**
     * Indicates if this icon is currently in the active state.
     *
     * @return True if the icon is active; false otherwise.
     */
    public abstract boolean isActive();

    /*
     * (non-Javadoc)
     * @see com.dalralia.android.common.adl.ui.home.HomeTab#getIcon()
     */
    public String getIcon() {
        // isActive is asked again on every call, so the icon tracks the current state.
        return isActive() ? onIcon : offIcon;
    }

    /*
     * (non-Javadoc)
     * @see com.dalralia.android.common.adl.ui.home.HomeTab#getTitle()
     */
    public String getTitle() {
        // The title follows the same state as the icon.
        return isActive() ? activeTitle : title;
    }


}
