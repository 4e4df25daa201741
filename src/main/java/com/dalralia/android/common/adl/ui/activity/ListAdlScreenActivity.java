/*
 * Shows an applet screen's linked entries as a searchable list. onCreate resolves the screen from
 * the intent or from the search APP_DATA bundle, applies the screen's bgcolor, textcolor and
 * background URL, and builds an AdlScreenAdapter. handleIntent passes any ACTION_SEARCH query to
 * showSearchResults, which filters the adapter and updates the result bar. launchSearch packs the
 * title and screen key so a search reopens the same screen.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ScreenLayoutIds;

public class ListAdlScreenActivity extends AdlListActivity {
    static final String logTag = ListAdlScreenActivity.class.getName();

    private AdlScreenAdapter adapter;
    private Screen screen;

    @Override
    public int getListLayoutId() {
        return LayoutIds.adl_screen_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String t = intent.getStringExtra("title");
        String key = intent.getStringExtra("adlScreen");
        Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
        // A search started by launchSearch carries title and key in APP_DATA, and these replace
        // the plain extras.
        if (appData != null) {
            t = appData.getString("title");
            key = appData.getString("adlScreen");
        }

        // screen is dereferenced just below, so the key must resolve to a screen.
        this.screen = AdlApp.getInstance().getAppletStore().getScreen(key);
        if (t != null) {
            setTitle(t);
        }

        View content = findViewById(ViewIds.content);

        String background = screen.getValue("bgcolor");
        // Empty or unparseable colours leave the layout's own background.
        if (background != null && !background.equals("")) {
            try {
                content.setBackgroundColor(AdlApp.parseColor(background));
            } catch (IllegalArgumentException e) {
                // Ignore invalid color
            }
        }

        // Fallback used when textcolor is absent or invalid; a parsed colour also tints the
        // empty-list text and is passed to the adapter.
        int themeColor = 0xdeadbeef;
        String foreground = screen.getValue("textcolor");
        if (foreground != null && !foreground.equals("")) {
            try {
                themeColor = AdlApp.parseColor(foreground);
                TextView emptyView = (TextView) findViewById(android.R.id.empty);
                emptyView.setTextColor(themeColor);
            } catch (IllegalArgumentException e) {
                // Ignore invalid color
            }
        }

        // A non-empty screen URL is loaded as a background image over the colour.
        if (screen.getUrl() != null && !screen.getUrl().equals("")) {
            getDialogManager().loadBackground(content, screen.getUrl());
        }

        adapter = new AdlScreenAdapter(this, this, screen, themeColor);
        setListAdapter(adapter);

        ListView lv = getListView();
        registerForContextMenu(getListView());
        lv.setOnItemClickListener(new ListItemClickListener(this));

        Button b = (Button) findViewById(ViewIds.resetSearchButton);
        b.setOnClickListener(new ListClearClickListener(this));

        // Runs last because showSearchResults needs the adapter to exist.
        handleIntent(getIntent());
    }

    @Override
    public boolean onSearchRequested() {
        return launchSearch(null);
    }

    /**
     * Unlike the dynamic list, only the title and screen key are forwarded, since the adapter is
     * rebuilt from the screen itself.
     */
    private boolean launchSearch(String initialQuery) {
        Bundle appData = new Bundle();
        appData.putString("title", getTitle().toString());
        appData.putString("adlScreen", screen.getKey());
        startSearch(initialQuery, false, appData, false);
        return true;// handled
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Typing a printable character starts a search pre-filled with it, e.g. 'n' gives query
        // "n".
        if (event.isPrintingKey()) {
            return launchSearch("" + (char) event.getUnicodeChar());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ScreenLayoutIds.adl_screen_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menu_search) {
            onSearchRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Store the new search intent
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(final Intent intent) {
        String query = null;
        // Non-search intents give a null query, which clears the filter.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }
        // Do the search
        showSearchResults(query);
    }

    // Simulate the basic filter
    final void showSearchResults(String query) {
        // When anything matches, selection moves to the first row and the list takes focus, so key
        // navigation starts at the top.
        adapter.setFilter(query);

        if (adapter.getCount() > 0) {
            getListView().setSelection(0);
            getListView().requestFocus();
        }

        View v = findViewById(ViewIds.searchResultBar);

        TextView searchResultText = ((TextView) findViewById(ViewIds.searchResultText));

        // The count comes from countAdlItems, e.g. '4 results for "news"'; a null query hides the
        // bar and empties its text.
        if (query != null) {
            searchResultText.setText("" + adapter.countAdlItems() + " results for \"" + query + "\"");
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
            searchResultText.setText("");
        }
    }

}
