/*
 * Forwards a tap on the data-sheets button to openDataSheets; bindButtons attaches this listener
 * only when data sheets exist.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;

class DataSheetsClickListener implements View.OnClickListener {
    
    final ProductDetailsActivity activity;

    DataSheetsClickListener(ProductDetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.openDataSheets();        
    }

}
