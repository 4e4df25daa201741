/*
 * Fetches all products in the background. On success it shows the content and gives the products
 * to the adapter; on failure it shows an error message in place of the list.
 */
package com.dalralia.android.common.adl.ui.products;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

import org.json.JSONException;

/**
 * Asynchronous loader for metadata.
 */
class TopProductsLoader extends AdlTask {
	
	private Product[] products;

	public TopProductsLoader() {
	}

    @Override
	public void runInBackground() throws JSONException {
	    products = Product.fetchAll();
	}

	@Override
	public void deliverResult(Activity uncastActivity) {
		TopProductsActivity activity = (TopProductsActivity) uncastActivity;
		if (getError() == null) {
			activity.showContent();
			activity.adapter.setItems(products);
	    } else {
	    	// An IOException for which ErrorMessages.hasMessage is false gets the generic
	    	// service-down text; any other error uses the text from ErrorMessages.
	    	String message = getError() instanceof IOException && ! ErrorMessages.hasMessage(getError()) ?
	    	"Service is down.  Please try later." :
	    	ErrorMessages.getMessage(getError());
	    	activity.showError(message);
	    }
	}

}
