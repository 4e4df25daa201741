/*
 * Shows one binder item's details from the four intent extras set by
 * BinderListActivity.showItemInfo. The image, the title and the HTML description each appear only
 * when their extra is non-null and non-empty. The link alone decides which action buttons show,
 * using the same tests as the list's context menu but with a guard against a null link. Each
 * button gets its own click listener built from this activity.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.download.DownloadIntents;
import com.dalralia.android.common.adl.ui.download.DownloadStorage;

public class ViewBinderItemActivity extends AdlActivity {
    private String iconUrl;
    String title;
    private String detail;
    String link;

    @Override
    public int getLayoutId() {
        return LayoutIds.view_binder_item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        iconUrl = intent.getStringExtra("icon");
        title = intent.getStringExtra("title");
        detail = intent.getStringExtra("detail");
        link = intent.getStringExtra("link");

        ImageView image = (ImageView) findViewById(ViewIds.image);
        // An empty or missing icon hides the image view, so no image load is attempted.
        if(iconUrl != null && ! iconUrl.equals("")) {
            image.setVisibility(View.VISIBLE);

            getDialogManager().loadImage(image, iconUrl);
        }
        else {
            image.setVisibility(View.GONE);
        }

        TextView titleLabel = (TextView) findViewById(ViewIds.title);
        // A non-empty title sets both the window title and the label; otherwise the window keeps
        // its default title.
        if(title != null && ! title.equals("")) {
            setTitle(title);
            titleLabel.setText(title);
            titleLabel.setVisibility(View.VISIBLE);
        }
        else {
            titleLabel.setVisibility(View.GONE);
        }
        
        WebView description = (WebView) findViewById(ViewIds.description);
        if(detail != null && ! detail.equals("")) {
            // The detail is treated as HTML and loaded with no base URL, so any relative
            // references in it have nothing to resolve against.
            description.loadDataWithBaseURL(null, detail, "text/html", "utf-8", null);
            description.setVisibility(View.VISIBLE);
        }
        else {
            description.setVisibility(View.GONE);
        }

        // Example: a cached, downloadable link gives downloaded and downloadable true and viewable
        // false, so only the download button shows, labelled "View Downloaded Copy".
        boolean downloaded = link!=null && DownloadStorage.getInstance().isCached(link);
        boolean viewable = link!=null && ! DownloadIntents.isStreamableUrl(link) && ! downloaded;
        boolean downloadable = link!=null && DownloadIntents.isDownloadableUrl(link);

        View buttonBar = findViewById(ViewIds.buttonBar);
        // The bar is hidden when neither button would be visible, such as for a null link.
        buttonBar.setVisibility(viewable || downloadable ? View.VISIBLE : View.GONE);

        Button button = (Button)findViewById(ViewIds.viewItemButton);
        button.setVisibility(viewable ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new BinderItemActionClickListener(this));

        button = (Button)findViewById(ViewIds.downloadItemButton);
        button.setVisibility(downloadable ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new BinderItemDownloadClickListener(this));
        
        // The button variable now holds the download button, so the label set here goes on that
        // button.
        if(downloaded) {
            button.setText("View Downloaded Copy");
        }
        else {
            button.setText("Download and View");
        }
    }
}
