/*
 * Abstract list screen for picking options out of a build configuration, with search filtering,
 * single or multi selection and per-item quantities. onCreate takes title, config XML and the
 * editable flag from the intent, then from search app data, then from saved state, and loads the
 * config either at once or through a background task before setConfig fills the adapter with the
 * options the subclass supplies. selectItem either toggles an option directly or, when maxQuantity
 * exceeds 1, remembers its name in selectedItemId and opens dialog 1, whose preparation and
 * follow-up methods look that option up again. setConfig reads maxQuantity and multiSelect, so
 * subclasses should set them through the setters before it runs.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ScreenLayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.List;

public abstract class BaseItemListPickerActivity extends AdlListActivity {
    /**
     * Null until loading finishes; launchSearch and onSaveInstanceState both check it before
     * serializing.
     */
    protected BuildConfig config;
    /**
     * Name of the option the item dialog acts on; it is kept in saved state so the dialog methods
     * can still find the option after the activity is recreated.
     */
    private String selectedItemId;
    protected boolean multiSelect;
    protected boolean editable;
    /**
     * Values above 1 switch selection to the quantity dialog; the default 0 keeps plain toggling.
     */
    protected int maxQuantity;

    ConfigOptionAdapter adapter;

    @Override
    public int getListLayoutId() {
        return LayoutIds.build_config_option_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the search result bar until a query is known.
        showSearchResults(null, 0);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String configXml = intent.getStringExtra("configXml");
        editable = intent.getBooleanExtra("editable", true);

        // app data passed along by launchSearch
        Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
        // A search-started instance receives its screen data only through app data, so these
        // values replace the extras; editable falls back to the extra when app data lacks it.
        if (appData != null) {
            title = appData.getString("title");
            configXml = appData.getString("configXml");
            editable = appData.getBoolean("editable", editable);
        }

        // Saved state overrides both sources, so the config serialized by onSaveInstanceState is
        // reloaded instead of the one first passed in.
        if (savedInstanceState != null) {
            String savedConfig = savedInstanceState.getString("configXml");
            if (savedConfig != null) {
                configXml = savedConfig;
            }
            selectedItemId = savedInstanceState.getString("selectedItemId");
        }

        if (title != null) {
            setTitle(title);
        }

        // The adapter must exist before handleIntent, because applySearch filters it and reads its
        // count.
        adapter = new ConfigOptionAdapter(this);
        setListAdapter(adapter);

        handleIntent(intent);

        ListView listView = getListView();

        registerForContextMenu(getListView());
        listView.setOnItemClickListener(new BaseItemListItemClickListener(this));
        Button resetSearchButton = (Button) findViewById(ViewIds.resetSearchButton);
        resetSearchButton.setOnClickListener(new BaseItemListClearListener(this));

        View buttonBar = findViewById(ViewIds.buttonBar);
        // setConfig later resets this bar from multiSelect alone, so this editable-based
        // visibility only lasts until a config is set.
        buttonBar.setVisibility(editable ? View.VISIBLE : View.GONE);
        Button saveButton = (Button) findViewById(ViewIds.saveButton);
        saveButton.setOnClickListener(new PickerButtonClickListener(this));

        try {
            // A null result means the config could not be loaded here, so a ConfigLoadTask runs
            // behind a loading notice; any exception swaps the content for the error view.
            config = BuildConfig.load(configXml, false);
            if (config == null) {
                showNotice(new ConfigLoadTask(configXml), "Loading");
            } else {
                setConfig(config);
            }
        } catch (Exception e) {
            showError(ErrorMessages.getMessage(e));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (config != null) {
            // The current config is written back as XML so recreation rebuilds from it, not from
            // the original intent extra.
            outState.putString("configXml", config.toXmlString());
        }
        if (selectedItemId != null) {
            outState.putString("selectedItemId", selectedItemId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ScreenLayoutIds.build_config_options_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        if (item.getItemId() == ViewIds.menu_search) {
            onSearchRequested();
        } else {
            success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    @Override
    public boolean onSearchRequested() {
        return launchSearch((String) null);
    }

    /**
     * Passes title, config XML and editable flag as app data so the search-started instance can
     * rebuild the same screen. No search is started while config is still null, such as before
     * loading finishes.
     */
    private boolean launchSearch(String initialQuery) {
        if (config == null) {
            return false;
        }
        Bundle appData = new Bundle();
        appData.putString("title", getTitle().toString());
        appData.putString("configXml", config.toXmlString());
        appData.putBoolean("editable", editable);
        startSearch(initialQuery, false, appData, false);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A printing key opens search seeded with that character, e.g. pressing "d" starts a
        // search with "d"; launchSearch returns false while config is null.
        if (event.isPrintingKey()) {
            return launchSearch("" + (char) event.getUnicodeChar());
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the intent makes later getIntent calls see the search intent; handleIntent
        // then refilters the existing list.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Id 1 is the item dialog; it is built once here and refreshed for the current option
            // in onPrepareDialog on every showing.
            case 1:
                dialog = createItemDialog();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                prepareItemDialog(dialog);
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    protected abstract ConfigOption[] getOptionItems();

    protected abstract void refreshSummary();

    protected void setConfig(BuildConfig newConfig) {
        config = newConfig;
        // The quantity column is only shown when more than one unit may be chosen.
        adapter.setShowQuantity(maxQuantity > 1);
        adapter.setOptions(getOptionItems());
        findViewById(ViewIds.buttonBar).setVisibility(multiSelect ? View.VISIBLE : View.GONE);
    }

    protected List getItems() {
        return adapter.getSelectedItems();
    }

    protected abstract void onItemAdded();

    protected void setMaxQuantity(int quantity) {
        maxQuantity = quantity;
    }

    protected void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Intents that are not searches pass a null query, which clears the filter and hides the
     * result bar.
     */
    private void handleIntent(Intent intent) {
        String query = null;
        // if search is launched in this activity this will be triggered
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }
        applySearch(query);
    }

    void applySearch(String query) {
        adapter.setFilter(query);
        // The count is read after filtering, so the bar reports how many options matched.
        showSearchResults(query, adapter.getCount());
    }

    private void showSearchResults(String query, int count) {
        View searchResultBar = findViewById(ViewIds.searchResultBar);
        TextView searchResultText = (TextView) findViewById(ViewIds.searchResultText);
        // Blank or whitespace-only queries hide the bar; query "fan" with 3 matches shows 3
        // results for "fan".
        if (query != null && query.trim().length() > 0) {
            searchResultText.setText(new StringBuilder().append(count).append(" results for \"").append(query).append("\"")
                .toString());
            searchResultBar.setVisibility(View.VISIBLE);
        } else {
            searchResultBar.setVisibility(View.GONE);
            searchResultText.setText("");
        }
    }

    /**
     * Does nothing when the screen is not editable. In quantity mode a new option is refused once
     * the total reaches maxQuantity, while already selected options can still be reopened: with
     * maxQuantity 4 and total 4, an unselected option shows the toast, a selected one opens the
     * dialog.
     */
    void selectItem(ConfigOption option) {
        if (editable) {
            if (maxQuantity > 1) {
                if (adapter.getTotalQuantity() >= maxQuantity && !option.isSelected()) {
                    // The message text can be overridden by the spec root property
                    // ERROR_MAX_ITEMS.
                    Toast.makeText(this,
                        config.getSpecRoot().getPropertyOrDefault("ERROR_MAX_ITEMS",
                            "You have already added maximum number of items allowed.  Please delete one or more items and try again."),
                        Toast.LENGTH_LONG).show();
                } else {
                    selectedItemId = option.getName();
                    showDialog(1);
                }
            } else {
                // In single-select mode other selections are cleared before toggling, and
                // onItemAdded follows every toggle.
                if (!multiSelect) {
                    adapter.clearSelections();
                }
                option.toggleSelected();
                adapter.notifyDataSetChanged();
                refreshSummary();
                if (!multiSelect) {
                    onItemAdded();
                }
            }
        }
    }

    private Dialog createItemDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(LayoutIds.build_config_option_dialog);
        dialog.setTitle("Update Item");

        Button weblinkButton = (Button) dialog.findViewById(ViewIds.weblinkButton);
        // Button labels come from spec root properties, with fixed defaults when they are absent.
        weblinkButton.setText(config.getSpecRoot().getPropertyOrDefault("VIEW_WEBLINK_BUTTON",
            "View Specs"));
        weblinkButton.setOnClickListener(new ResetOptionsClickListener(this, dialog));

        Button weblink2Button = (Button) dialog.findViewById(ViewIds.weblink2Button);
        weblink2Button.setText(config.getSpecRoot().getPropertyOrDefault("VIEW_WEBLINK2_BUTTON",
            "View CheatSheet"));
        weblink2Button.setOnClickListener(new ApplyOptionsClickListener(this, dialog));

        Button updateButton = (Button) dialog.findViewById(ViewIds.updateButton);
        updateButton.setOnClickListener(new ConfirmAndDismissListener(this, dialog));

        Button removeButton = (Button) dialog.findViewById(ViewIds.removeButton);
        removeButton.setOnClickListener(new SelectAndDismissListener(this, dialog));

        Button cancelButton = (Button) dialog.findViewById(ViewIds.cancelButton);
        cancelButton.setOnClickListener(new CancelDialogListener(this, dialog));

        return dialog;
    }

    private void prepareItemDialog(Dialog dialog) {
        // Relies on selectedItemId having been set by selectItem or restored from saved state
        // before showDialog(1).
        ConfigOption option = adapter.findOption(selectedItemId);

        dialog.setTitle(option.getDescription());

        View quantityRow = dialog.findViewById(ViewIds.quantityRow);
        quantityRow.setVisibility((maxQuantity > 1) ? View.VISIBLE : View.GONE);
        EditText quantity = (EditText) dialog.findViewById(ViewIds.quantity);
        // default to 1 when no quantity is set yet
        quantity.setText(option.getQuantity() > 0 ? "" + option.getQuantity() : "1");

        Button weblinkButton = (Button) dialog.findViewById(ViewIds.weblinkButton);
        // Each link button appears only when the option's spec item has the matching weblink or
        // weblink2 property.
        weblinkButton.setVisibility(option.getSpecItem().getProperty("weblink") != null ? View.VISIBLE : View.GONE);
        Button weblink2Button = (Button) dialog.findViewById(ViewIds.weblink2Button);
        weblink2Button.setVisibility(option.getSpecItem().getProperty("weblink2") != null ? View.VISIBLE
            : View.GONE);

        Button updateButton = (Button) dialog.findViewById(ViewIds.updateButton);
        // Unselected options show Add and hide Remove; selected ones show Update and Remove.
        updateButton.setText(option.isSelected() ? "Update" : "Add");
        Button removeButton = (Button) dialog.findViewById(ViewIds.removeButton);
        removeButton.setVisibility(option.isSelected() ? View.VISIBLE : View.GONE);
    }

    void openWeblink(Dialog dialog) {
        ConfigOption option = adapter.findOption(selectedItemId);
        AdlApp.getInstance().getViewController().openUrl(this, option.getSpecItem().getProperty("weblink"),
            option.getSpecItem().getName());
    }

    void openWeblink2(Dialog dialog) {
        ConfigOption option = adapter.findOption(selectedItemId);
        AdlApp.getInstance().getViewController().openUrl(this, option.getSpecItem().getProperty("weblink2"),
            option.getSpecItem().getName());
    }

    /**
     * Unparseable input counts as 1, and zero or a negative number deselects the option. A value
     * rejected by the cap shows a toast and returns without changing anything.
     */
    void applyQuantity(Dialog dialog) {
        ConfigOption option = adapter.findOption(selectedItemId);
        EditText quantityText = (EditText) dialog.findViewById(ViewIds.quantity);
        int quantity = 1;
        try {
            quantity = Integer.parseInt(quantityText.getText().toString().trim());
        } catch (NumberFormatException e) {
            // ignore = default is 1
        }
        if (quantity > 0) {
            // Single select caps at maxQuantity and clears other selections first. Multi select
            // caps at maxQuantity minus the other options' quantities, floored at 0: with
            // maxQuantity 5 and others totalling 3, entering 3 shows "Quantity cannot be more than
            // 2.".
            if (!multiSelect) {
                if (quantity > maxQuantity) {
                    Toast.makeText(this, "Quantity cannot be more than " + maxQuantity + ".", Toast.LENGTH_LONG).show();
                    return;
                }
                adapter.clearSelections();
            } else {
                int maxQuantityForThis = maxQuantity - adapter.quantityExcluding(option);
                if (maxQuantityForThis < 0) {
                    maxQuantityForThis = 0;
                }
                if (quantity > maxQuantityForThis) {
                    Toast.makeText(this, "Quantity cannot be more than " + maxQuantityForThis + ".", Toast.LENGTH_LONG)
                        .show();
                    return;
                }
            }

            option.setSelected(true);
            option.setQuantity(quantity);
        } else {
            option.setSelected(false);
        }
        adapter.notifyDataSetChanged();
        refreshSummary();
        // onItemAdded is only called in single-select mode and only when the option ended up
        // selected.
        if (!multiSelect && option.isSelected()) {
            onItemAdded();
        }
    }

    /**
     * Deselects whichever option the dialog was opened for and refreshes the list and summary.
     */
    void onDialogDismissed(DialogInterface dialog) {
        ConfigOption option = adapter.findOption(selectedItemId);
        option.setSelected(false);
        adapter.notifyDataSetChanged();
        refreshSummary();
    }

    /**
     * Hides the main content and shows the message in the error view; showContent reverses this.
     */
    protected void showError(String message) {
        findViewById(ViewIds.content).setVisibility(View.GONE);
        View errorView = findViewById(ViewIds.error);
        TextView errorMessage = (TextView) findViewById(ViewIds.error_message);
        errorView.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }

    protected void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }

}
