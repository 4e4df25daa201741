/*
 * Makes any change reported by a section's summary row recalculate that section's total.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

class GroupSummaryListener implements ChangeListener {
    final ConfigItemGroup group;
    
    GroupSummaryListener(ConfigItemGroup o) {
        group = o;
    }
    
    @Override
    public void onChanged(ConfigSummaryRow source) {
        group.recalculateTotal();
    }
}
