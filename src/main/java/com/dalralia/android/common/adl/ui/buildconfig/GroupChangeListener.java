/*
 * Callback fired by a ConfigItemGroup after its total has been recalculated.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

public interface GroupChangeListener {
    public void onGroupChanged(ConfigItemGroup group);
}
