/*
 * Switches the product list to scope 2 when this radio button becomes checked, then resets the
 * empty-list text on the activity; unchecking does nothing.
 */
package com.dalralia.android.common.adl.ui.products;

import android.widget.CompoundButton;

class CategorizedScopeListener implements CompoundButton.OnCheckedChangeListener {
    
    final TopProductsActivity activity;

    CategorizedScopeListener(TopProductsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.adapter.setScope(2);
            activity.showEmptyMessage();
        }
    }

}
