package com.dalralia.android.common.adl.ui.home;

/**
 * This tab is active, and shows the "on" icon, while the activity has a lifecycle state.
 */
class NotificationTab extends ToggleTab {
    /**
     * Constructs a new instance.
     *
     * @param _activity The home activity which created this tab.
     */
    NotificationTab(final HomeActivity _activity, final String _tabId, final String _title, final String _offIcon, final String _activeTitle, final String _onIcon) {
        super(_activity, _tabId, _title, _offIcon, _activeTitle, _onIcon);
    }

    public boolean isActive() {
        return activity.hasLifecycleState();
    }

    /**
     * Called when this tab is selected.
     */
    public void onSelected() {
        activity.openNotifications();
    }
}
