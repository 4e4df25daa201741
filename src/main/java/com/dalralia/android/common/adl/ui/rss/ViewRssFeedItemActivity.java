/*
 * Shows the detail page for one feed item: image, title, HTML description, author, date, and
 * buttons to view or play the item or download it. The item is rebuilt as a new FeedItem from
 * intent extras rather than passed in. An RssItemActionHandler built from the same screen, type
 * and layout decides which buttons appear, and the type and download state choose their labels.
 * The layout comes from the feed config's row layout.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.feed.FeedItem;

import java.util.Date;

public class ViewRssFeedItemActivity extends AdlActivity {

    public @Override int getLayoutId() {
        // The row layout chosen by the feed config for the intent's layout extra becomes this
        // screen's layout; onCreate rebuilds feedHelper from the same extras.
        layout = getIntent().getStringExtra("layout");
        feedHelper = RssFeedConfigFactory.getInstance().createConfig(rssType, layout);
        return feedHelper.getRowLayout();
    }

    public @Override void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        
        String adlScreenName = null;

        adlScreenName = intent.getStringExtra("adlScreen");
        adlScreen = AdlApp.getInstance().getAppletStore().getScreen(adlScreenName);
        
        feedItem = new FeedItem();
        feedItem.setId(intent.getStringExtra("id"));
        feedItem.setTitle(intent.getStringExtra("title"));
        feedItem.setImageUrl(intent.getStringExtra("thumbnailUrl"));
        feedItem.setDescription(intent.getStringExtra("description"));
        feedItem.setAuthor(intent.getStringExtra("author"));
        // A missing pubDate extra gives 0, which is treated as no date rather than as a date at
        // time 0.
        final long pubDateMillis = intent.getLongExtra("pubDate", 0);
        feedItem.setDate(pubDateMillis != 0 ? new Date(pubDateMillis) : null);
        feedItem.setDateText(intent.getStringExtra("pubDateStr"));
        feedItem.setLink(intent.getStringExtra("link"));

        rssType = intent.getStringExtra("rssType");
        layout = intent.getStringExtra("layout");
        feedHelper = RssFeedConfigFactory.getInstance().createConfig(rssType, layout);
        itemActions = new RssItemActionHandler(this, adlScreen, rssType, layout);

        final ImageView imageView = (ImageView)findViewById(ViewIds.image);
        // Each optional part is hidden when its value is null or empty, so empty parts take no
        // space.
        if (feedItem.getImageUrl() == null || feedItem.getImageUrl().equals("")) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            getDialogManager().loadImage(imageView, feedItem.getImageUrl());
        }

        final TextView titleView = (TextView)findViewById(ViewIds.title);
        if (feedItem.getTitle() == null || feedItem.getTitle().equals("")) {
            titleView.setVisibility(View.GONE);
        } else {
            // A non-empty title is also used as the window title.
            setTitle(feedItem.getTitle());
            titleView.setText(feedItem.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }

        final WebView descriptionView = (WebView)findViewById(ViewIds.description);
        if (feedItem.getDescription() == null || feedItem.getDescription().equals("")) {
            descriptionView.setVisibility(View.GONE);
        } else {
            // The description is rendered as UTF-8 HTML with no base URL.
            descriptionView.loadDataWithBaseURL(null, feedItem.getDescription(), "text/html", "utf-8", null);
            descriptionView.setVisibility(View.VISIBLE);
        }

        final TextView authorView = (TextView)findViewById(ViewIds.author);
        if (feedItem.getAuthor() == null || feedItem.getAuthor().equals("")) {
            authorView.setVisibility(View.GONE);
        } else {
            authorView.setText(feedItem.getAuthor());
            authorView.setVisibility(View.VISIBLE);
        }
 
        final TextView pubDateView = (TextView)findViewById(ViewIds.pubDate);
        // A real date, formatted with the config's date format, takes precedence; otherwise the
        // raw date text is shown; otherwise the date line is hidden.
        if (feedItem.getDate() != null) {
            pubDateView.setText(feedHelper.getDateFormat().format(feedItem.getDate()));
            pubDateView.setVisibility(View.VISIBLE);
        } else if (feedItem.getDateText() != null) {
            pubDateView.setText(feedItem.getDateText());
            pubDateView.setVisibility(View.VISIBLE);
        } else {
            pubDateView.setVisibility(View.GONE);
        }

        final View buttonBarView = findViewById(ViewIds.buttonBar);
        // The bar is hidden only when neither button below would be visible.
        buttonBarView.setVisibility(!itemActions.canDownload(feedItem) && !itemActions.canStartDownload(feedItem) ? View.GONE : View.VISIBLE);
        
        final Button viewItemButton = (Button)findViewById(ViewIds.viewItemButton);
        viewItemButton.setVisibility(itemActions.canDownload(feedItem) ? View.VISIBLE : View.GONE);
        viewItemButton.setOnClickListener(new RssItemViewClickListener(this));
        // Unlike the list screen, rssType may be null here, so it is checked first; null gets the
        // "View" labels.
        if (rssType != null && (rssType.equals("videorss") || rssType.equals("audiorss"))) {
            viewItemButton.setText("Play");
        } else {
            viewItemButton.setText("View");
        }
        
        final Button downloadItemButton = (Button)findViewById(ViewIds.downloadItemButton);
        downloadItemButton.setVisibility(!itemActions.canStartDownload(feedItem) ? View.GONE : View.VISIBLE);
        downloadItemButton.setOnClickListener(new RssItemDownloadClickListener(this));
        // The download button's label depends on whether a downloaded copy already exists.
        if (itemActions.isDownloaded(feedItem)) {
            if (rssType != null && (rssType.equals("videorss") || rssType.equals("audiorss"))) {
                downloadItemButton.setText("Play Downloaded Copy");
            } else {
                downloadItemButton.setText("View Downloaded Copy");
            }
        } else {
            if (rssType != null && (rssType.equals("videorss") || rssType.equals("audiorss"))) {
                downloadItemButton.setText("Download and Play");
            } else {
                downloadItemButton.setText("Download and View");
            }
        }
    }

    /**
     * Package-visible, alongside itemActions, and the click listeners are given this activity.
     */
    FeedItem feedItem;
    private String rssType;
    private String layout;
    private Screen adlScreen;

    RssItemActionHandler itemActions;
    private RssFeedViewConfig feedHelper;
}
