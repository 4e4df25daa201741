/*
 * Shows one product's image, name and HTML description from intent extras, hiding each view whose
 * value is missing or empty, then loads further detail in the background. ProductDetailsLoader
 * fetches the overview, specifications, features and data sheets. It stores them in the
 * package-visible fields, then calls showContent and bindButtons, or showError if loading failed.
 * bindButtons reveals only the buttons whose content exists. Each button's listener calls one of
 * the open methods, which hand the stored content to WebActivity or DataSheetsActivity.
 */
package com.dalralia.android.common.adl.ui.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;

import org.json.JSONArray;

public class ProductDetailsActivity extends AdlActivity {
	private String imageUrl;
	private String webName;
	private String descr;
	private String code;
	/**
	 * These are package-visible so ProductDetailsLoader can fill them in deliverResult; they stay
	 * null until then.
	 */
	String overviewHtml;
	String specificationsHtml;
	String featuresHtml;
	JSONArray dataSheetsJson;
	
	public ProductDetailsActivity() {
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.product_details;
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		Intent intent = getIntent();
		imageUrl = intent.getStringExtra("imageUrl");
		webName = intent.getStringExtra("webName");
		descr = intent.getStringExtra("descr");
		code = intent.getStringExtra("code");
		
		ImageView image = (ImageView) findViewById(ViewIds.image);
		// Empty strings count as missing, because Product builds its fields with optString.
		if (imageUrl == null || imageUrl.equals("")) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			getDialogManager().loadImage(image, imageUrl);
		}
		
		TextView title = (TextView) findViewById(ViewIds.title);
		if (webName == null || webName.equals("")) {
			title.setVisibility(View.GONE);
		} else {
			// The name becomes the window title as well as the text of the title view.
			setTitle(webName);
			title.setVisibility(View.VISIBLE);
			title.setText(webName);
		}
		
		WebView descrView = (WebView) findViewById(ViewIds.description);
		if (descr == null || descr.equals("")) {
			descrView.setVisibility(View.GONE);
		} else {
			descrView.setVisibility(View.VISIBLE);
			// When the account's androidcss property is set, it is linked as a stylesheet; the
			// description is inserted into the body as markup.
			String account_css = AdlApp.getInstance().getAccount().getProperty("androidcss");
			String html =
					"<html>\n" +
					"<head>\n" +
					(account_css != null ? "<link type=\"text/css\" rel=\"stylesheet\" href=\"" + account_css + "\"/>" : "") +
					"</head>\n" +
					"<body>\n" +
					descr + "\n" +		
					"</body>\n" +
					"</html>\n";
			// With a null base URL the page loads as about:blank, so relative links in the
			// description have nothing to resolve against.
			descrView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);			
		}

		View loading = findViewById(ViewIds.loading);
		// The loading view stays visible until the loader's deliverResult hides it, on success and
		// on error alike.
		loading.setVisibility(View.VISIBLE);
		
		showNotice(new ProductDetailsLoader(code), null);
		// metadata is loaded asynchronously and invokes bindButtons()
	}
	
	/**
	 * This only shows buttons and wires their listeners; it never hides a button or removes a
	 * listener.
	 */
	public void bindButtons() {
		Button overviewButton = (Button) findViewById(ViewIds.overviewButton);
		if (overviewHtml != null && !overviewHtml.equals("")) {
			overviewButton.setOnClickListener(new OverviewClickListener(this));
			overviewButton.setVisibility(View.VISIBLE);
		}
		
		Button specificationsButton = (Button) findViewById(ViewIds.specificationsButton);
		if (specificationsHtml != null && !specificationsHtml.equals("")) {
			specificationsButton.setOnClickListener(new SpecificationsClickListener(this));
			specificationsButton.setVisibility(View.VISIBLE);
		}
		
		Button featuresButton = (Button) findViewById(ViewIds.featuresButton);
		if (featuresHtml != null && !featuresHtml.equals("")) {
			featuresButton.setOnClickListener(new FeaturesClickListener(this));
			featuresButton.setVisibility(View.VISIBLE);
		}
		
		Button dataSheetsButton = (Button) findViewById(ViewIds.dataSheetsButton);
		// This is the raw array from the service, and its button is wired only when it has at
		// least one entry.
		if (dataSheetsJson != null && dataSheetsJson.length() > 0) {
			dataSheetsButton.setOnClickListener(new DataSheetsClickListener(this));
			dataSheetsButton.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Hides the whole button row and displays the message in the error view.
	 */
	final void showError(String message) {
		findViewById(ViewIds.buttons).setVisibility(View.GONE);
		View error = findViewById(ViewIds.error);
		TextView error_message = (TextView) findViewById(ViewIds.error_message);
		error.setVisibility(View.VISIBLE);
		error_message.setText(message);
	}
	
	final void showContent() {
		findViewById(ViewIds.buttons).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}
	
	/**
	 * Overview, specifications and features each start WebActivity with a fixed title, the stored
	 * HTML and an empty baseUrl. Their listeners exist only once bindButtons has found that HTML
	 * non-empty.
	 */
	public void openOverview() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", "Overview");
		intent.putExtra("html", overviewHtml);
		intent.putExtra("baseUrl", "");
		startActivity(intent);
	}
	
	public void openSpecifications() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", "Specifications");
		intent.putExtra("html", specificationsHtml);
		intent.putExtra("baseUrl", "");
		startActivity(intent);
	}
	
	public void openFeatures() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", "Features");
		intent.putExtra("html", featuresHtml);
		intent.putExtra("baseUrl", "");
		startActivity(intent);		
	}
	
	public void openDataSheets() {
		Intent intent = new Intent(this, DataSheetsActivity.class);
		// The array is passed as a string, which DataSheetsActivity parses again. It is non-null
		// whenever this button's listener was attached.
		intent.putExtra("jsonDataSheets", dataSheetsJson.toString());
		startActivity(intent);
	}
}
