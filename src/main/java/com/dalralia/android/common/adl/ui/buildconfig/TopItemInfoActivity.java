/*
 * Shows a top item's title, description, price and image, each taken from an intent extra.
 * Description, price and image are shown only when their extra is non-null and non-empty;
 * otherwise their view is hidden. When the title is absent, the activity keeps its default title.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;

/** 
 * Mini-activity to just view the details of a top item.
 */
public class TopItemInfoActivity extends AdlActivity {

    @Override
    public int getLayoutId() {
        return LayoutIds.build_config_top_item_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String description = intent.getStringExtra("description");
        String price = intent.getStringExtra("price");
        String imageUrl = intent.getStringExtra("imageUrl");

        if (title != null) {
            setTitle(title);
        }

        // Description
        WebView descriptionWebView = (WebView) findViewById(ViewIds.description);
        if (description != null  && !description.equals("")) {
            descriptionWebView.setVisibility(View.VISIBLE);

            // Load stylesheet through account info.
            String css = AdlApp.getInstance().getAccount().getProperty("androidcss");
            // The description is wrapped as the body of an HTML page, with a stylesheet link in
            // the head only when the account has an androidcss property.
            String s =
                    "<html>\n" +
                    "<head>\n" +
                    ((css != null)? "<link type=\"text/css\" rel=\"stylesheet\" href=\"" + css + "\"/>" : "") +
                    "</head>\n" +
                    "<body>\n" +
                    description + "\n" +
                    "</body>\n" + 
                    "</html>\n";
            // The page is loaded as UTF-8 HTML data rather than from a URL.
            descriptionWebView.loadDataWithBaseURL(null, s, "text/html", "utf-8", null);

        } else {
            descriptionWebView.setVisibility(View.GONE);
        }

        // Price
        TextView priceWebView = (TextView) findViewById(ViewIds.price);
        if (price != null && !price.equals("")) {
            priceWebView.setVisibility(View.VISIBLE);
            // The price extra is shown as received with a dollar sign in front, so "1,200" shows
            // as "$1,200"; no formatting is applied.
            priceWebView.setText("$" + price);
        } else {
            priceWebView.setVisibility(View.GONE);
        }

        // Image
        ImageView imageView = (ImageView) findViewById(ViewIds.image);
        if (imageUrl != null && !imageUrl.equals("")) {
            imageView.setVisibility(View.VISIBLE);
            // The image is loaded by the dialog manager into the view that was just made visible.
            getDialogManager().loadImage(imageView, imageUrl);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
