/*
 * Makes an edit to any line item recompute its section's total, which then notifies the section's
 * listener.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

class ItemChangeListener implements QuoteLineItemListener {
    final ConfigItemGroup group;
    
    ItemChangeListener(ConfigItemGroup o) {
        group = o;
    }
    
    @Override
    public void onLineItemChanged(QuoteLineItem item) {
        group.recalculateTotal();
    }
}
