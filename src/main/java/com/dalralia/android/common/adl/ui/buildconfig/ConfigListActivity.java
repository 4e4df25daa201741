/*
 * Shows a filterable list of saved configurations and configuration groups for one screen, split
 * into an own-configurations scope (1) and a shared scope (2) that are switched by two tabs. The
 * ConfigActions controller holds the scope and the permission checks, and it carries out every
 * menu action; its state goes through the saved-instance bundle so the scope survives recreation.
 * Searches are relaunched through the platform search dialog, which packs the title, screen key
 * and quote mode into the app data bundle; onCreate reads that bundle back, so a search result
 * page opens on the same screen in the same mode. Mode 2 is a quote-only mode that hides every
 * context action except quoting.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ScreenLayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.config.Spec;

public class ConfigListActivity extends AdlListActivity {
    static final String className = ConfigListActivity.class.getName();

    /**
     * 1 means normal management and 2 means quote-only. It is set once in onCreate, passed to
     * searches as "1" or "0", and read by the context menu and the button bar.
     */
    int mode;

    ConfigListAdapter adapter;

    ConfigActions controller;

    private Screen screen;

    @Override
    public int getListLayoutId() {
        return LayoutIds.build_config_list;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showContent();
        updateSearchResultBar(null, 0);

        Intent intent = getIntent();

        // Plain extras apply to a normal launch.
        String title = intent.getStringExtra("title");
        String adlScreen = intent.getStringExtra("adlScreen");
        String quoteMode = intent.getStringExtra("quotemode");

        // A search launch delivers the values from launchSearch in the "app_data" bundle. When
        // that bundle is present, it replaces all three values, even with null for a key it lacks.
        Bundle bundle = intent.getBundleExtra("app_data");
        if (bundle != null) {
            title = bundle.getString("title");
            adlScreen = bundle.getString("adlScreen");
            quoteMode = bundle.getString("quotemode");
        }

        screen = AdlApp.getInstance().getAppletStore().getScreen(adlScreen);

        controller = new ConfigActions(this, screen);
        // Scope 1 is the default, set before restoreState so that a saved scope can override it.
        controller.setScope(1);
        if (savedInstanceState != null) {
            controller.restoreState(savedInstanceState);
        }

        mode = 1;

        if (title != null) {
            setTitle(title);

            // The match ignores case, so a title such as "Quote Builder" or "QUOTES" switches to
            // quote-only mode.
            if (title.toLowerCase().startsWith("quote")) {
                mode = 2;
            }
        }

        if (quoteMode != null && quoteMode.equals("1")) {
            mode = 2;
        }

        // The adapter must exist before handleIntent, because filterList reads and writes its
        // filter.
        adapter = new ConfigListAdapter(this, this);
        setListAdapter(adapter);

        // A search intent filters the new list by its query; any other intent gives a null filter.
        handleIntent(intent);

        ListView listView = getListView();
        registerForContextMenu(getListView());

        listView.setOnItemClickListener(new ConfigItemClickListener(this));

        Button button = (Button)findViewById(ViewIds.resetSearchButton);
        button.setOnClickListener(new ClearSearchListener(this));

        button = (Button)findViewById(ViewIds.addButton);
        button.setOnClickListener(new AddClickListener(this));

        // When the repository must reload, a loading notice runs ConfigListLoader instead of
        // filling the list now.
        if (SpecRepository.getInstance().needsReload()) {
            showNotice(new ConfigListLoader(), "Loading");
        } else {
            refresh();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The list is rebuilt from the controller on each return to this activity, so edits made
        // elsewhere show up.
        refreshList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Pairs with restoreState in onCreate so the controller's state survives recreation.
        controller.saveState(outState);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ScreenLayoutIds.build_config_list, menu);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == ViewIds.menu_search) {
            onSearchRequested();

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onSearchRequested() {
        return launchSearch(null);
    }

    public ConfigActions getController() {
        return controller;
    }

    /**
     * showContent hides any error panel. setupEmptyView may switch the scope before it builds the
     * tabs, and refreshList then loads the list for whichever scope is in effect.
     */
    final void refresh() {
        showContent();
        setupEmptyView();
        refreshList();
    }

    /**
     * The app data carries everything onCreate needs to rebuild this screen from a search intent.
     * The first false leaves the query text unselected, and the second false asks for a local
     * search instead of a global one.
     */
    private boolean launchSearch(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("title", getTitle().toString());
        bundle.putString("adlScreen", screen.getKey());
        bundle.putString("quotemode", (mode == 2 ? "1" : "0"));

        startSearch(query, false, bundle, false);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A printing key opens search with the typed character already filled in, so pressing "a"
        // opens it with "a". Other keys go to the default handling.
        return (event.isPrintingKey()) ? launchSearch("" + (char)event.getUnicodeChar()) : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The intent is stored first, so later getIntent calls return the newest search and not
        // the original launch.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Builds the long-press menu for one row. The row id is used as the adapter index, and the
     * header shows the group name or the spec name. Labels come from config properties, with
     * built-in defaults.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ScreenLayoutIds.list_item_build_config, menu);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        Object configObj = adapter.getItem((int)info.id);
        boolean grouping = configObj instanceof ConfigSet;
        if (grouping) {
            menu.setHeaderTitle(((ConfigSet)configObj).getName());
        } else {
            menu.setHeaderTitle(((Spec)configObj).getName());
        }

        MenuItem quote = menu.findItem(ViewIds.quoteConfig);
        MenuItem add = menu.findItem(ViewIds.addConfig);
        MenuItem edit = menu.findItem(ViewIds.editConfig);
        MenuItem publish = menu.findItem(ViewIds.shareConfig);
        MenuItem email = menu.findItem(ViewIds.emailConfig);
        MenuItem delete = menu.findItem(ViewIds.deleteConfig);
        MenuItem createExternal = menu.findItem(ViewIds.createExternalConfig);
        MenuItem deleteExternal = menu.findItem(ViewIds.deleteExternalConfig);

        quote.setTitle(SpecRepository.getInstance().getConfig().getPropertyOrDefault("CONFIG_QUOTE", "Quote"));
        add.setTitle(SpecRepository.getInstance().getConfig().getPropertyOrDefault("CONFIG_ADD", "Add"));
        edit.setTitle(SpecRepository.getInstance().getConfig().getPropertyOrDefault("CONFIG_LOAD", "Load"));
        publish.setTitle(SpecRepository.getInstance().getConfig().getPropertyOrDefault("CONFIG_PUBLISH", "Publish"));
        email.setTitle(SpecRepository.getInstance().getConfig().getPropertyOrDefault("CONFIG_COLLABORATE", "Collaborate"));
        delete.setTitle(SpecRepository.getInstance().getConfig().getPropertyOrDefault("CONFIG_DELETE", "Delete"));
        createExternal.setTitle(controller.getExternalCreateLabel());
        deleteExternal.setTitle(controller.getExternalDeleteLabel());

        // In quote-only mode, quoting is the only action that can appear, for groups and specs
        // alike.
        if (mode == 2) {
            quote.setVisible(controller.isQuoteEnabled());

            add.setVisible(false);
            edit.setVisible(false);
            publish.setVisible(false);
            email.setVisible(false);
            delete.setVisible(false);
            createExternal.setVisible(false);
            deleteExternal.setVisible(false);
        } else {
            // Add appears only on groups. Edit, publish, delete and the external actions appear
            // only on specs; collaborate appears on both. Each one also needs the matching
            // controller permission.
            quote.setVisible(controller.isQuoteEnabled());
            add.setVisible(grouping && controller.canCreate());
            edit.setVisible(!grouping && controller.isAllowed());
            publish.setVisible(!grouping && controller.canPublish());
            email.setVisible(controller.isCollaborative());
            delete.setVisible(!grouping && controller.canManage());
            createExternal.setVisible(!grouping && controller.supportsExternalCreate());
            // This check is the only one made for the specific spec, not just for the row type.
            deleteExternal.setVisible(!grouping && controller.canDeleteExternal((Spec)configObj));
        }
    }

    /**
     * The casts match the visibility rules in onCreateContextMenu: add is offered only on groups,
     * and edit, publish, delete and the external actions only on specs. Quote and collaborate
     * check the row type here themselves.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        Object configObj = adapter.getItem((int)info.id);

        if (item.getItemId() == ViewIds.quoteConfig) {
            if (configObj instanceof ConfigSet) {
                controller.quoteConfigSet((ConfigSet)configObj);
            } else {
                controller.quoteConfig((Spec)configObj);
            }

            handled = true;
        } else if (item.getItemId() == ViewIds.addConfig) {
            controller.openConfigSet(((ConfigSet)configObj).getName());

            handled = true;
        } else if (item.getItemId() == ViewIds.editConfig) {
            controller.editConfig((Spec)configObj);

            handled = true;
        } else if (item.getItemId() == ViewIds.shareConfig) {
            controller.shareConfig((Spec)configObj);

            handled = true;
        } else if (item.getItemId() == ViewIds.emailConfig) {
            if (configObj instanceof ConfigSet) {
                controller.emailConfigSets((ConfigSet)configObj);
            } else {
                controller.emailConfigCsv((Spec)configObj);
            }

            handled = true;
        } else if (item.getItemId() == ViewIds.deleteConfig) {
            controller.confirmDelete((Spec)configObj);

            handled = true;
        } else if (item.getItemId() == ViewIds.createExternalConfig) {
            controller.createExternal((Spec)configObj);

            handled = true;
        } else if (item.getItemId() == ViewIds.deleteExternalConfig) {
            controller.deleteExternal((Spec)configObj);

            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * The controller gets the first chance to build a dialog; the superclass handles an id when
     * the controller returns null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        dialog = controller.createDialog(id);
        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        controller.prepareDialog(id, dialog);
    }

    /**
     * A non-search intent leaves the query null, which clears any filter in effect.
     */
    private void handleIntent(Intent intent) {
        String query = null;

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }

        filterList(query);
    }

    /**
     * The count is read after setFilter, so the bar reports the number of rows that match.
     */
    final void filterList(String filter) {
        adapter.setFilter(filter);
        updateSearchResultBar(filter, adapter.getCount());
    }

    /**
     * The bar shows only for a non-blank filter. For example, filter "ab" with 3 matches gives the
     * text: 3 results for "ab". A null or whitespace-only filter hides the bar and clears the
     * text.
     */
    private void updateSearchResultBar(String filter, int recordCount) {
        View view = findViewById(ViewIds.searchResultBar);
        TextView textView = (TextView)findViewById(ViewIds.searchResultText);

        if (filter != null && filter.trim().length() > 0) {
            textView.setText("" + recordCount + " results for \"" + filter + "\"");
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            textView.setText("");
        }
    }

    final void showError(final String text) {
        View content = findViewById(ViewIds.content);
        View error = findViewById(ViewIds.error);
        TextView errorMessage = (TextView)findViewById(ViewIds.error_message);

        content.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
        errorMessage.setText(text);
    }

    private void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }

    /**
     * Adds the own-configurations tab and the shared tab, then selects the one that matches the
     * controller's scope. The change listener is attached last, so this first selection does not
     * notify it.
     */
    private void setupTabs() {
        Spec configSpec = SpecRepository.getInstance().getConfig();
        TabHost tabHost = (TabHost)findViewById(ViewIds.tabhost);
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec("myConfigs");
        spec.setContent(ViewIds.tab1Content);
        spec.setIndicator(configSpec.getPropertyOrDefault("MY_CONFIGS", "My Configs"), getResources().getDrawable(DrawableIds.ic_tab_controls));
        tabHost.addTab(spec);

        //Tab 2
        spec = tabHost.newTabSpec("sharedConfigs");
        spec.setContent(ViewIds.tab2Content);
        spec.setIndicator(configSpec.getPropertyOrDefault("SHARED_CONFIGS", "Bundles"), getResources().getDrawable(DrawableIds.ic_tab_award));
        tabHost.addTab(spec);

        if (controller.getScope() == 2) {
            tabHost.setCurrentTabByTag("sharedConfigs");
        } else {
            tabHost.setCurrentTabByTag("myConfigs");
        }

        tabHost.setOnTabChangedListener(new TabChangeListener(this));
    }

    private void setupEmptyView() {
        Spec configSpec = SpecRepository.getInstance().getConfig();

        // If the user cannot create configurations and owns none, the scope moves to shared before
        // setupTabs, so that tab opens selected.
        if (controller.isCreateDisabled() && controller.getConfigSet().countConfigs() == 0) {
            //There are no user created configurations, we want to show shared instead
            controller.setScope(2);
        }

        setupTabs();

        TextView emptyView = (TextView)findViewById(android.R.id.empty);
        // With default properties the empty text reads "No Configurations".
        emptyView.setText("No " + configSpec.getPropertyOrDefault("CONFIG", "Configuration") + "s");
    }

    /**
     * Scope 1 loads the user's own groups; any other value loads the shared repository.
     */
    public void refreshList() {
        if (controller.getScope() == 1) {
            showMyConfigs();
        } else {
            showSharedConfigs();
        }
    }

    final void showMyConfigs() {
        // The controller's set is cleared before getConfigSet is called, and the adapter then
        // receives what that call returns. The current filter is kept, and the result bar is
        // recounted.
        controller.setScope(1);
        controller.clearConfigSet();
        adapter.setConfigSets(controller.getConfigSet());

        updateSearchResultBar(adapter.getFilter(), adapter.getCount());
        updateButtonBar();
    }

    final void showSharedConfigs() {
        // Fixes the scope at 2 and shows the controller's repository of shared groups. The current
        // filter is kept here too.
        controller.setScope(2);
        adapter.setConfigSets(controller.getConfigRepository());

        updateSearchResultBar(adapter.getFilter(), adapter.getCount());
        updateButtonBar();
    }

    private void updateButtonBar() {
        // The add button bar shows only in normal mode and only when the controller allows
        // creating.
        findViewById(ViewIds.buttonBar).setVisibility((mode == 1 && controller.canCreate() ? View.VISIBLE : View.GONE));
    }
}
