/*
 * Forwards a tap on the specifications button to openSpecifications; bindButtons attaches this
 * listener only when the specifications HTML is non-empty.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;

class SpecificationsClickListener implements View.OnClickListener {
    
    final ProductDetailsActivity activity;

    SpecificationsClickListener(ProductDetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.openSpecifications();        
    }

}
