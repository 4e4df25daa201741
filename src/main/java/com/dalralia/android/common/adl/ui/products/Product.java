/*
 * Models either a product parsed from the service's JSON, or a category header row that carries
 * only a name. fetchAll requests every product through the cached JsonClient, builds one Product
 * per array element, and sorts the results by web name.
 */
package com.dalralia.android.common.adl.ui.products;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {
	private boolean header;
	private String imageUrl;
	private String webName;
	private String descr;
	private String screenId;
	private String code;
	private String category;

	public Product(JSONObject jsonObject) {
		header = false;
		// optString returns an empty string for absent keys, so these fields are never null for
		// parsed products.
		imageUrl = jsonObject.optString("IMAGE_URL");
		webName = jsonObject.optString("WEB_NAME");
		descr = jsonObject.optString("DESCR");
		screenId = jsonObject.optString("SCREEN_ID");
		code = jsonObject.optString("CODE");
		category = jsonObject.optString("CATEGORY");
	}
	
	public Product(String categoryHeaderName) {
		// Header rows leave every field except webName null.
		header = true;
		webName = categoryHeaderName;
	}
	
	public boolean isHeader() {
	    return header;
	}
	
    public String getImageUrl() {
        return imageUrl;
    }

    public String getWebName() {
        return webName;
    }

    public String getDescr() {
        return descr;
    }
    
    public String getScreenId() {
        return screenId;
    }
    
    public String getCode() {
    	return code;
    }
    
    public String getCategory() {
    	return category;
    }
    
	public int compareByName(Product other) {
		// The comparison is case-sensitive and needs both names to be non-null; parsed products
		// always meet that.
		return webName.compareTo(other.webName);
	};
	
	public static Product[] fetchAll() throws JSONException {
		JSONObject request = new JSONObject();
		request.put("allProducts", "ALL");
		// A network error or a Failed status from the service propagates unchecked to the caller.
		JSONArray response = JsonClient.getInstance().fetchJson("productJson", request, true);
		return parseArray(response);
	}
	
	private static Product[] parseArray(JSONArray jsonArray) throws JSONException {
		Product[] productArray = new Product[jsonArray.length()];
		for (int i=0; i<productArray.length; ++i) {
			// getJSONObject throws if any element isn't an object, which aborts the whole fetch.
			productArray[i] = new Product(jsonArray.getJSONObject(i));
		}
		Arrays.sort(productArray, new ProductComparator());
		return productArray;
	}

}
