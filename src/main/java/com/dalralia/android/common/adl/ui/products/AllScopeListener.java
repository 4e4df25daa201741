/*
 * Switches the product list to scope 1 when this radio button becomes checked, then resets the
 * empty-list text; unchecking does nothing.
 */
package com.dalralia.android.common.adl.ui.products;

import android.widget.CompoundButton;

class AllScopeListener implements CompoundButton.OnCheckedChangeListener {
    
    final TopProductsActivity activity;

    AllScopeListener(TopProductsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.adapter.setScope(1);
            activity.showEmptyMessage();
        }
    }

}
