/*
 * Lists the products fetched by TopProductsLoader under one of two scopes chosen with radio
 * buttons, and opens the product the user taps. The scope defaults to 1, survives recreation
 * through onSaveInstanceState, and is given to ProductListAdapter, whose setScope the radio
 * listeners call. A tap either starts a screen by the product's SCREEN_ID through the view
 * controller or opens ProductDetailsActivity with the product's fields as extras.
 */
package com.dalralia.android.common.adl.ui.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;

public class TopProductsActivity extends AdlListActivity {
    /**
     * This is package-visible so the scope listeners and TopProductsLoader can reach the adapter.
     */
    ProductListAdapter adapter;
	private TextView emptyView;

	public TopProductsActivity() {
	}

	@Override
	public int getListLayoutId() {
		return LayoutIds.top_products;
	}
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		showContent();
		// A saved scope wins over the default of 1. For example, if the activity is recreated
		// while scope 2 is shown, the second button comes back checked.
		int scope = savedState != null ? savedState.getInt("scope", 1) : 1;
		
		RadioButton allProductsButton = (RadioButton) findViewById(ViewIds.allProductsButton);
		// Checked state is set before the listeners are attached. A listener firing here would
		// call setScope on an adapter that doesn't exist yet.
		allProductsButton.setChecked(scope == 1);
		allProductsButton.setOnCheckedChangeListener(new AllScopeListener(this));
		
		RadioButton categorizedProductsButton = (RadioButton) findViewById(ViewIds.categorizedProductsButton);
		categorizedProductsButton.setChecked(scope == 2);
		categorizedProductsButton.setOnCheckedChangeListener(new CategorizedScopeListener(this));
		
		ListView listView = (ListView) findViewById(android.R.id.list);
		adapter = new ProductListAdapter(this, this, scope);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ProductClickListener(this));
		
		emptyView = (TextView) findViewById(android.R.id.empty);
        // emptyView is assigned just above, which this call and the scope listeners depend on.
        showEmptyMessage();

		// The list stays empty until the loader delivers products to the adapter.
		showNotice(new TopProductsLoader(), "Loading");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("scope",  adapter.getScope());
	}
	
	void openProduct(Product product) {
		try {
			// Header rows aren't navigable.
			if (product.isHeader()) {
				return;
			}
			// A non-empty SCREEN_ID takes priority over the details screen.
			if (product.getScreenId() != null && ! product.getScreenId().equals("")) {
				AdlApp.getInstance().getViewController().startScreenById(this, product.getScreenId());
				
			} else {
				Intent intent = new Intent(this, ProductDetailsActivity.class);
				// Each extra is added only when its value is non-null; parsed products give empty
				// strings instead of null.
				if (product.getImageUrl() != null) {
					intent.putExtra("imageUrl", product.getImageUrl());
				}
				if (product.getWebName() != null) {
					intent.putExtra("webName", product.getWebName());
				}
				if (product.getDescr() != null) {
					intent.putExtra("descr", product.getDescr());
				}		
				if (product.getCode() != null) {
					intent.putExtra("code", product.getCode());
				}
				if (product.getCategory() != null) {
					intent.putExtra("category", product.getCategory());
				}
				startActivity(intent);
			}
		} catch (Exception e) {
			// Any failure while starting either screen is passed to delegate.showError instead of
			// escaping the click handler.
			delegate.showError(e);
		}
	}
	
	final void showError(String message) {
		// Hides the whole content area, list and radio buttons included, and shows the message in
		// the error view.
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View error = findViewById(ViewIds.error);
		TextView error_message = (TextView) findViewById(ViewIds.error_message);
		error.setVisibility(View.VISIBLE);
		error_message.setText(message);
	}
    
    final void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }
    
    final void showEmptyMessage() {
        emptyView.setText("No Products");
    }
}
