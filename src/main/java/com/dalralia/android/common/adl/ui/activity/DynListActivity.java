/*
 * Shows a list screen built from a JSON document that arrives inline in the launching intent, from
 * saved instance state, or by loading a URL through DynListLoadTask. onCreate reads the intent
 * extras (or the search APP_DATA bundle, which replaces them), wires the adapter and listeners,
 * registers a shared "dynlist" response cache and parses any inline data. onStart then either
 * applies that JSON or starts a load. applyData is the common point where JSON reaches the
 * adapter, toolbar and result bar, and jsonData is what survives rotation and is forwarded into
 * searches. Item and toolbar taps end in openTarget, which dispatches on the target's type string.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.applet.SetAppletActivity;
import com.dalralia.android.common.adl.ui.applet.SetAppletCarouselActivity;
import com.dalralia.android.common.adl.ui.binder.BinderListActivity;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.home.SearchHelper;
import com.dalralia.android.common.adl.ui.home.SettingsHomeActivity;
import com.dalralia.android.common.adl.ui.notification.ViewNotificationsActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ScreenLayoutIds;
import com.dalralia.android.common.ui.view.IconGridLayout;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.FileCache;
import com.dalralia.android.common.util.ResponseCache;
import com.dalralia.android.common.ui.image.ImageLoader;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynListActivity extends AdlListActivity {
    static final String logTag = DynListActivity.class.getName();

    /**
     * Holds the JSON root set by applyData and the query set by filterResults; updateResultBar
     * reads both back from it.
     */
    DynListAdapter adapter;

    private SearchHelper searchHelper;
    private String url;
    /**
     * Last JSON parsed or applied, null until data arrives; saved in onSaveInstanceState and
     * packed into launchSearch so a search can rebuild the list without reloading it.
     */
    private JSONObject jsonData;

    /**
     * Set only at the end of onCreate's try block; until then onPrepareOptionsMenu leaves the
     * refresh item untouched, and it stays false if setup throws earlier.
     */
    private boolean initialized;
    /**
     * Remembered by onPrepareOptionsMenu so onCreate can re-run it once initialization has
     * finished.
     */
    private Menu optionsMenu;

    /**
     * Resolved from the adlScreen key and used here only to forward that key in launchSearch; it
     * may be null, which launchSearch allows for.
     */
    private Screen screen;

    @Override
    public int getListLayoutId() {
        return LayoutIds.dynlist_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Enable search
            searchHelper = new SearchHelper(this);

            // Plain extras are read first; when APP_DATA is present all four values are replaced
            // by the bundle's, becoming null for any key the bundle lacks.
            Intent intent = getIntent();
            String t = intent.getStringExtra("title");
            String passedAdlKey = intent.getStringExtra("adlScreen");
            url = intent.getStringExtra("url");
            String dataString = intent.getStringExtra("data");
            Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
            if (appData != null) {
                t = appData.getString("title");
                passedAdlKey = appData.getString("adlScreen");
                url = appData.getString("url");
                dataString = appData.getString("data");
            }
            if (t != null) {
                setTitle(t);
            }

            this.screen = AdlApp.getInstance().getAppletStore().getScreen(passedAdlKey);

            adapter = new DynListAdapter(this, this);
            setListAdapter(adapter);

            // Runs before any JSON is parsed, so a search query reaches the adapter before it has
            // a root; onStart supplies the root afterwards.
            handleIntent(getIntent());
            ListView lv = getListView();
            registerForContextMenu(getListView());
            lv.setOnItemClickListener(new DynListItemClickListener(this));

            Button b = (Button) findViewById(ViewIds.resetSearchButton);
            b.setOnClickListener(new DynListResetClickListener(this));

            // Register the dynlist file cache once
            if (FileCache.getCache("dynlist") == null) {
                // The null check keeps a second instance of this activity from registering another
                // cache under the same name.
                FileCache.register(new ResponseCache("dynlist", this.getCacheDir(), -1L, -1L, this, -1L));
            }

            // Saved state takes priority over intent data; if no JSON was saved, dataString
            // becomes null and the intent's data is not used.
            if (savedInstanceState != null) {
                dataString = savedInstanceState.getString("jsonData");
            }

            // If we have data, parse it
            if (dataString != null) {
                // A parse failure shows the error panel but lets onCreate continue; jsonData stays
                // null, so onStart falls back to loading from url when one exists.
                try {
                    jsonData = new JSONObject(dataString);
                } catch (Exception e) {
                    showError(ErrorMessages.getMessage(e));
                }
            }

            // Builds the toolbar from inline data before onStart; with no data yet it simply hides
            // the toolbar.
            buildToolbar();

            initialized = true;
            if (this.optionsMenu != null) {
                // The menu may have been prepared before initialization finished
                onPrepareOptionsMenu(this.optionsMenu);
            }
        } catch (Exception e) {
            // Any setup failure, such as a missing view, replaces the content with the error panel
            // instead of ending the activity.
            showError(ErrorMessages.getMessage(e));
        }
    }

    @Override
    public boolean onSearchRequested() {
        // When the applet sets global-search-skip-to-advanced to exactly "1" and names a
        // global-search-screenid, that screen opens instead of the search dialog, and a start
        // failure opens ErrorActivity with the message; otherwise the normal search UI is
        // launched.
        if (AdlApp.getInstance().getAppletStore() != null) {
            String skipToAdvanced = AdlApp.getInstance().getAppletStore().getValue("global-search-skip-to-advanced");
            if (skipToAdvanced != null && skipToAdvanced.equals("1")) {
                String screenId = AdlApp.getInstance().getAppletStore().getValue("global-search-screenid");
                if (screenId != null) {
                    try {
                        AdlApp.getInstance().getViewController().startScreenById(this, screenId);
                    } catch (Exception e) {
                        Intent intent = new Intent(this, ErrorActivity.class);
                        intent.putExtra("message", ErrorMessages.getMessage(e));
                        startActivity(intent);
                    }
                    return true;
                }
            }
        }

        return launchSearch(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Existing data is applied without loading unless the list came from a URL and the
            // data sets cacheable to false; e.g. {"cacheable":false} with a url forces a fresh
            // load on every start, while data without a url is always applied.
            if (jsonData != null && (url == null || jsonData.optBoolean("cacheable", true))) {
                applyData(jsonData);
            } else {
                boolean isTablet = ImageLoader.isLargeScreen(this);

                if (url != null) {
                    // refresh passes false where this passes true; with neither data nor url
                    // nothing is shown or loaded.
                    showNotice(new DynListLoadTask(url, true, isTablet), "Loading");
                }
            }
        } catch (Exception e) {
            showError(ErrorMessages.getMessage(e));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        if (jsonData != null) {
            outstate.putCharSequence("jsonData", jsonData.toString());
        }
    }

    /**
     * Packs the same four keys onCreate reads from APP_DATA, so an activity reading them the same
     * way can rebuild this list from the current JSON; absent values are stored as null.
     */
    private boolean launchSearch(String initialQuery) {
        Bundle appData = new Bundle();
        appData.putString("title", getTitle().toString());

        appData.putString("adlScreen", this.screen != null ? this.screen.getKey() : null);
        appData.putString("url", url);
        appData.putString("data", jsonData != null ? jsonData.toString() : null);
        startSearch(initialQuery, false, appData, false);
        return true;// handled
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any printable key opens search pre-filled with that character, e.g. typing 'a' starts a
        // search with query "a".
        if (event.isPrintingKey()) {
            return launchSearch("" + (char) event.getUnicodeChar());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ScreenLayoutIds.dynlist_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.optionsMenu = menu;
        // Refresh is visible only when the list came from a URL and the current data does not set
        // refreshable to false; with no data yet it is visible.
        if (initialized) {
            menu.findItem(ViewIds.menu_refresh).setVisible(
                    url != null && (jsonData == null || jsonData.optBoolean("refreshable", true)));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menu_search) {
            onSearchRequested();
        } else if (item.getItemId() == ViewIds.menu_refresh) {
            refresh();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public SearchHelper getSearchHelper() {
        return searchHelper;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Store the new search intent
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(final Intent intent) {
        String query = null;
        // Only ACTION_SEARCH intents carry a query; any other intent yields null, which clears the
        // local filter.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }

        // Use the global search when a search url is configured
        String url = AdlApp.getInstance().getAppletStore().getValue("global-search-url");
        // A null query always goes to filterResults even when a global search URL exists, and an
        // empty URL counts as unset.
        if (query != null && (url != null && !url.equals(""))) {
            searchHelper.search(query);
        } else {
            // Otherwise just filter here
            filterResults(query);
        }
    }

    /**
     * Items without a target object are ignored without any message.
     */
    void openTargetFrom(JSONObject item) {
        JSONObject target = item.optJSONObject("target");
        if (target != null) {
            openTarget(target);
        }
    }

    /**
     * The one place new JSON takes effect: it replaces the saved copy, rebuilds the adapter and
     * toolbar, and recounts results for the active query; it throws if the toolbar JSON lacks
     * required keys.
     */
    void applyData(JSONObject json) throws JSONException {
        jsonData = json;
        adapter.setRoot(json);
        buildToolbar();
        updateResultBar();
    }

    /**
     * Dispatches on target.type; a missing key or unknown type throws inside the try and is
     * reported as a toast plus a warning log, so a bad target leaves the screen open, and "none"
     * is an explicit no-op.
     */
    void openTarget(JSONObject target) {
        try {

            String type = target.getString("type");
            if (type.equals("web")) {
                Intent webIntent = new Intent(this, WebActivity.class);
                // Only web targets get account parameters appended; dynlist and rss URLs are
                // passed on unchanged.
                webIntent.putExtra("url", appendAccountParams(target.getString("url")));
                startActivity(webIntent);
            } else if (type.equals("screen")) {
                AdlApp.getInstance().getViewController()
                        .startScreenById(this, target.getString("screen_id"));
            } else if (type.equals("dynlist")) {
                Intent intent = new Intent(this, DynListActivity.class);
                intent.putExtra("url", target.getString("url"));
                startActivity(intent);
            } else if (type.equals("rss")) {
                Intent intent = new Intent(this, RssFeedListActivity.class);
                intent.putExtra("feedUrl", target.getString("url"));
                startActivity(intent);
            } else if (type.equals("notification")) {
                startActivity(new Intent(this, ViewNotificationsActivity.class));
            } else if (type.equals("global-search")) {
                onSearchRequested();
            } else if (type.equals("settings")) {
                startActivity(new Intent(this, SettingsHomeActivity.class));
            } else if (type.equals("applet-selector")) {
                String homeApplet = AdlApp.getInstance().getAccount().getValue("homeapplet");
                // If the account names a home applet other than the current one, the app switches
                // to it and goes home; otherwise a picker opens, as a carousel only when
                // appletsview is exactly "carousel".
                if (homeApplet != null && !homeApplet.equals("")
                        && !homeApplet.equals(AdlApp.getInstance().getAppletStore().getShortName())) {
                    // Switch to the home applet
                    AdlApp.getInstance().switchToApplet(homeApplet);
                    startActivity(new Intent(this, HomeActivity.class));
                } else {
                    String appletsView = AdlApp.getInstance().getAccount().getValue("appletsview");
                    Intent i = (appletsView != null && appletsView.equals("carousel")) ? new Intent(this,
                            SetAppletCarouselActivity.class) : new Intent(this, SetAppletActivity.class);
                    startActivity(i);
                }
            } else if (type.equals("binder")) {
                startActivity(new Intent(this, BinderListActivity.class));
            } else if (type.equals("none")) { // Do nothing
            } else {
                throw new IllegalArgumentException("Unknown target type: " + type);
            }
        } catch (Exception e) {
            Log.w(logTag, "Error when going to target: " + target, e);
            Toast.makeText(this, ErrorMessages.getMessage(e), Toast.LENGTH_LONG).show();
        }
    }

    private String appendAccountParams(String url) {

        String accountcode = AdlApp.getInstance().getAccount().getValue("fmaccount");
        String usercode = AdlApp.getInstance().getAccount().getValue("fmapp");
        String appletCode = AdlApp.getInstance().getAppDataUnchecked().getApplet() != null ? AdlApp.getInstance()
                .getAppDataUnchecked().getApplet().getId()
                : "";

        String email = AdlApp.getInstance().getPrefs().getValue("email", null);
        String mobile = AdlApp.getInstance().getPrefs().getValue("mobile", null);
        boolean isTablet = ImageLoader.isLargeScreen(this);

        return url + (url.contains("?") ? '&' : '?') + "account=" + URLEncoder.encode(accountcode) + "&app="
                + URLEncoder.encode(usercode) + "&applet=" + URLEncoder.encode(appletCode == null ? "" : appletCode)
                + "&mobile=" + URLEncoder.encode(mobile != null ? mobile : "") + "&email="
                + URLEncoder.encode(email != null ? email : "") + "&device_type=android&is_tablet="
                + (isTablet ? "1" : "0");
    }

    // Simulate the basic filter
    final void filterResults(String query) {
        // A null query clears the filter; adapter errors switch to the error panel.
        try {
            adapter.setQuery(query);

            updateResultBar();
        } catch (Exception e) {
            showError(ErrorMessages.getMessage(e));
        }
    }

    private void updateResultBar() {
        View v = findViewById(ViewIds.searchResultBar);

        TextView searchResultText = ((TextView) findViewById(ViewIds.searchResultText));

        // With a query the bar reads like '3 results for "foo"', counting only items the adapter
        // reports as type 1; without one the bar is hidden and its text emptied.
        if (adapter.getQuery() != null) {
            searchResultText.setText("" + adapter.countItemsOfType(1) + " results for \""
                    + adapter.getQuery() + "\"");
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
            searchResultText.setText("");
        }
    }

    private void refresh() {
        // Does nothing for inline data that has no URL; content is shown first so an earlier error
        // panel does not hide the reloaded list.
        if (url != null) {
            showContent();

            boolean isTablet = ImageLoader.isLargeScreen(this);
            showNotice(new DynListLoadTask(url, false, isTablet), "Loading");
        }
    }

    private void buildToolbar() throws JSONException {
        IconGridLayout toolbar = (IconGridLayout) findViewById(ViewIds.toolbar);
        // No data, or data without a toolbar object, hides the toolbar.
        JSONObject toolbarSource = jsonData != null ? jsonData.optJSONObject("toolbar") : null;
        if (toolbarSource != null) {
            // children is required; if it is missing, getJSONArray throws to the caller.
            JSONArray items = toolbarSource.getJSONArray("children");

            toolbar.setVisibility(View.VISIBLE);
            toolbar.setShowShadow(false);
            toolbar.setShowLabels(false);
            toolbar.setIconPadding(6);
            toolbar.setChangeIconColor(true);
            toolbar.setIconColor(Color.WHITE);
            // Columns are capped at five, e.g. 7 icons give 5 columns and 3 icons give 3.
            toolbar.setNumColumns(Math.min(items.length(), 5));
            // Old icons are removed so repeated applyData calls do not duplicate them.
            toolbar.removeAllViews();

            if (AdlApp.getInstance().getAppletStore() != null) {
                String color = AdlApp.getInstance().getAppletStore().getValue("toolbar-color");
                if (color != null) {
                    try {
                        // An unparseable toolbar-color leaves the existing background.
                        toolbar.setBackgroundColor(AdlApp.parseColor(color));
                    } catch (IllegalArgumentException e) {
                        // Bad color value
                    }
                }
            }

            // Each icon gets a listener bound to its own item JSON, and every item must have
            // icon_url or getString throws.
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                DynListTargetClickListener listener = new DynListTargetClickListener(this, item);
                toolbar.addItem(item.getString("icon_url"), 0, null, listener);
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Error and content panels are shown one at a time; showContent reverses this.
     */
    final void showError(String message) {
        findViewById(ViewIds.content).setVisibility(View.GONE);
        View v = findViewById(ViewIds.error);
        TextView t = (TextView) findViewById(ViewIds.error_message);
        v.setVisibility(View.VISIBLE);
        t.setText(message);
    }

    final void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }

}
