/*
 * Lists the applets named in the intent's "applets" extra and narrows the list with local search.
 * onCreate installs an AppletListAdapter, then applies any search query carried by the starting
 * intent; later searches arrive through onNewIntent. showSearchResults filters the adapter and
 * shows or hides a bar with the result count. Item clicks and the reset button are handled by
 * separate listener classes that receive this activity.
 */
package com.dalralia.android.common.adl.ui.applet;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ScreenLayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;

public class SetAppletActivity extends AdlListActivity {

    @Override
    public int getListLayoutId() {
        return LayoutIds.set_applet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String appletList = intent.getStringExtra("applets");

        if (title != null) {
            setTitle(title);
        }

        // Load the applets
        AppletListAdapter listAdapter =
                new AppletListAdapter(this, this, appletList);
        // The adapter must be set before applySearchIntent, because showSearchResults reads it
        // back through getListAdapter.
        setListAdapter(listAdapter);
        applySearchIntent(intent);

        // Typing while this activity has focus starts a local search.
        setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
        getListView().setOnItemClickListener(new SetAppletItemClickListener(this));

        Button backButton = (Button) findViewById(ViewIds.resetSearchButton);
        backButton.setOnClickListener(new SetAppletClearListener(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Update 'our' intent first.
        setIntent(intent);

        // A new intent that is not a search gives a null query, which clears the filter and hides
        // the result bar.
        applySearchIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater mi = getMenuInflater();
        mi.inflate(ScreenLayoutIds.set_applet, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // The search menu item opens the search UI; any other item goes to the superclass.
        if (item.getItemId() == ViewIds.menu_search) {
            onSearchRequested();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void applySearchIntent(Intent intent) {
        String query = null;
        // Only ACTION_SEARCH intents supply a query; any other action gives null, which shows the
        // full list.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }
        showSearchResults(query);
    }

    final void showSearchResults(String query) {
        AppletListAdapter adapter =
                (AppletListAdapter) getListAdapter();
        // Filtering first makes getCount below report the filtered size, producing text such as: 3
        // results for "map".
        adapter.filter(query);

        View searchResultBar = findViewById(ViewIds.searchResultBar);
        TextView searchResultView = (TextView) findViewById(ViewIds.searchResultText);

        if (query != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(getListAdapter().getCount()).append(" results for ")
                    .append("\"").append(query).append("\"");
            searchResultView.setText(sb.toString());

            searchResultBar.setVisibility(View.VISIBLE);
        } else {
            searchResultBar.setVisibility(View.GONE);
            searchResultView.setText("");
        }
    }
}
