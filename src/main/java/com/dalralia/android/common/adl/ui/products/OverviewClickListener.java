/*
 * Forwards a tap on the overview button to openOverview; bindButtons attaches this listener only
 * when the overview HTML is non-empty.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;

class OverviewClickListener implements View.OnClickListener {
    
    final ProductDetailsActivity activity;

    OverviewClickListener(ProductDetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.openOverview();        
    }

}
