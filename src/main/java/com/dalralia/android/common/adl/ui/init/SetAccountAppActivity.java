/*
 * Shows the account's apps through a FilterListAdapter and lets the user narrow the list with
 * local search. Loading starts with showNotice and an AccountCampaignTask for the account name. A
 * search arrives as a new intent on this activity and goes to showSearchResult. Choosing an app
 * stores it under the "appname" pref and restarts init at op 2002 with flush set. showContent and
 * showError switch between the list area and an error message.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ScreenLayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;

/**
 * Lists the apps (campaigns) of the account, filtered by the search; the one picked is kept as
 * the app name and init loads its ADL.
 */
public class SetAccountAppActivity extends AdlListActivity {
	FilterListAdapter adapter;

	@Override
	public int getListLayoutId() {
		return LayoutIds.set_account_app;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(AdlApp.getInstance().getAccountName());
		adapter = new FilterListAdapter(this);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new AccountItemClickListener(this));
		findViewById(ViewIds.resetSearchButton).setOnClickListener(new AccountClickListener(this));
		// Typing on this screen starts a local search instead of being ignored.
		setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
		// This call must come after the adapter is created, because showSearchResult sets the
		// adapter's filter and reads its count.
		showSearchResult(null);
		showNotice(new AccountCampaignTask(AdlApp.getInstance().getAccountName()), "Loading the account's apps…");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent keeps getIntent in step with the latest intent; without it, getIntent would
		// keep returning the intent that created the activity.
		setIntent(intent);
		// Other new intents are stored but do not change the list.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			showSearchResult(intent.getStringExtra(SearchManager.QUERY));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(ScreenLayoutIds.set_account_app, menu);
		// Returning true lets the inflated menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ViewIds.menu_search) {
			return onSearchRequested();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps the app (null: the account's only ADL) and loads it from the start of init.
	 */
	void selectAccount(String app) {
		AdlApp.getInstance().getPrefs().putString("appname", app);
		// restart also finishes this screen, so going back from init does not return to the app
		// list.
		InitActivity.restart(this, 2002, true);
	}

	void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}

	void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		findViewById(ViewIds.error).setVisibility(View.VISIBLE);
		((TextView) findViewById(ViewIds.error_message)).setText(message);
	}

	/**
	 * Filters the list by the query; null shows every app and hides the result bar.
	 */
	void showSearchResult(String query) {
		adapter.setFilter(query);
		// getCount is read right after setFilter, so the text shows the adapter's count at that
		// moment, for example 3 results for "news".
		findViewById(ViewIds.searchResultBar).setVisibility(query == null ? View.GONE : View.VISIBLE);
		((TextView) findViewById(ViewIds.searchResultText)).setText(query == null ? ""
				: adapter.getCount() + " results for \"" + query + "\"");
	}
}
