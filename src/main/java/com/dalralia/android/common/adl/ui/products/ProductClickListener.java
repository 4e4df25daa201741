/*
 * Passes the tapped item, cast to Product, to TopProductsActivity.openProduct, which skips header
 * rows and picks the screen to open.
 */
package com.dalralia.android.common.adl.ui.products;

import android.view.View;
import android.widget.AdapterView;

class ProductClickListener implements AdapterView.OnItemClickListener {
    
    final TopProductsActivity activity;

    ProductClickListener(TopProductsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Product selected = (Product) adapterView.getItemAtPosition(position);
        activity.openProduct(selected);
    }

}
