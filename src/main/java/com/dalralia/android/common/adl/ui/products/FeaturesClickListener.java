/*
 * Forwards a tap on the features button to openFeatures; bindButtons attaches this listener only
 * when the features HTML is non-empty.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;

class FeaturesClickListener implements View.OnClickListener {
    
    final ProductDetailsActivity activity;

    FeaturesClickListener(ProductDetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.openFeatures();        
    }

}
