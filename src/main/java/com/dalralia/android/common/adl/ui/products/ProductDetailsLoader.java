/*
 * Makes two service calls for one product code in the background and hands the results to
 * ProductDetailsActivity. runInBackground fills the overview, specifications, features and
 * data-sheet fields. deliverResult copies them into the activity when getError returns null, and
 * otherwise shows an error message.
 */
package com.dalralia.android.common.adl.ui.products;

import android.app.Activity;
import android.view.View;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous loader for metadata.
 */
class ProductDetailsLoader extends AdlTask {
	
	private String productCode;
	private String overview;
	private String specifications;
	private String features;
	private JSONArray dataSheets;
	
	public ProductDetailsLoader(String productCode) {
		this.productCode = productCode;
	}

    @Override
	public void runInBackground() throws JSONException {
		// The overview call runs first; if it throws, the data-sheet request is never made.
		loadOverview();
		loadDataSheets();
	}

	@Override
	public void deliverResult(Activity uncastActivity) {
		ProductDetailsActivity activity = (ProductDetailsActivity) uncastActivity;
		// The loading view is hidden in both outcomes, before the content or the error is shown.
		activity.findViewById(ViewIds.loading).setVisibility(View.GONE);
		if (getError() == null) {
			activity.overviewHtml = overview;
			activity.specificationsHtml = specifications;
			activity.featuresHtml = features;
			activity.dataSheetsJson = dataSheets;
			activity.showContent();
			activity.bindButtons();
	    } else {
	    	// An IOException for which ErrorMessages.hasMessage is false, such as a failed request
	    	// or a response that isn't JSON, becomes a generic service-down notice. Any other
	    	// error uses the text from ErrorMessages.
	    	String message = getError() instanceof IOException && ! ErrorMessages.hasMessage(getError()) ?
	    	"Service is down.  Please try later." :
	    	ErrorMessages.getMessage(getError());
	    	activity.showError(message);
	    }
	}
	
	private void loadOverview() throws JSONException {
		JSONObject request = new JSONObject();
		request.put("productCode", productCode);
		JSONArray response = JsonClient.getInstance().fetchJson("productDetailJson", request, true);
		// The details call returns one object, which JsonClient wraps into a one-element array.
		// Missing keys give empty strings, which keep the matching buttons hidden.
		JSONObject json = response.getJSONObject(0);
		overview = json.optString("OVERVIEW");
		specifications = json.optString("SPECIFICATIONS");
		features = json.optString("FEATURES");
	}
	
	private void loadDataSheets() throws JSONException {
		JSONObject request = new JSONObject();
		request.put("productCode", productCode);
		// The data-sheet array is kept exactly as returned and is later passed on to
		// DataSheetsActivity as text.
		dataSheets = JsonClient.getInstance().fetchJson("productDataSheetJson", request, true);
	}

}
