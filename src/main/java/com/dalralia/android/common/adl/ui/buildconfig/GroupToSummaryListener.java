/*
 * Propagates a section's recalculated total upward by having the quote summary re-add all
 * sections.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

class GroupToSummaryListener implements GroupChangeListener {
    final QuoteSummary summary;
    
    GroupToSummaryListener(QuoteSummary o) {
        summary = o;
    }
    
    @Override
    public void onGroupChanged(ConfigItemGroup group) {
        summary.refreshTotals();
    }
}
