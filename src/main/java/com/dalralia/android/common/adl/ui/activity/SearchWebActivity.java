package com.dalralia.android.common.adl.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;

import java.net.URLEncoder;

public class SearchWebActivity extends AdlActivity {
    static final String logTag = SearchWebActivity.class.getName();

    private WebView webView;
    EditText searchInput;
    private String url;

    @Override
    public int getLayoutId() {
        return LayoutIds.search_web;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes extras are present; a missing "url" leaves url null, and the load below then
        // uses a null address.
        String t = getIntent().getExtras().getString("title");
        url = getIntent().getExtras().getString("url");
        if (t != null) {
            setTitle(t);
        }

        searchInput = (EditText) findViewById(ViewIds.searchInput);
        ImageButton searchButton = (ImageButton) findViewById(ViewIds.searchButton);

        // Run the search when the button is clicked
        searchButton.setOnClickListener(new SearchClickListener(this));

        webView = (WebView) findViewById(ViewIds.web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginsEnabled(true);
        webView.setDownloadListener(new SearchDownloadListener(this));

        // If we have a bundle, we were previously destroyed. Restore our state.
        if (savedInstanceState != null) {
            // Restore the state of the text box
            searchInput.setText(savedInstanceState.getCharSequence("search"));
        }

        // Load the search url
        loadSearch(searchInput.getText().toString().trim());
    }

    @Override
    protected void onSaveInstanceState(final Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putCharSequence("search", searchInput.getText());
    }

    final void loadSearch(final String query) {
        String url2 = url;
        // Blank or whitespace-only queries load the bare url without a q parameter.
        if (query != null && query.trim().length() > 0) {
            // The query is always appended with "?", even if the url already has parameters
            url2 = url + "?q=" + URLEncoder.encode(query.trim());
        }

        // Store this search
        AdlApp.getInstance().createStorage().setValue(getTitle().toString(), url2);
        webView.loadUrl(url2);
    }
}
