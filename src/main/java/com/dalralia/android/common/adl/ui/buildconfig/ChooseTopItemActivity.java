/*
 * Lists the top items of a spec, taken from SpecRepository's cache or loaded by a background task,
 * and walks the user down to the config editor. An item with a "spec" property moves into that
 * spec: zero top items shows a toast, one opens the editor directly, and several start another
 * instance of this activity. Other items open EditConfigActivity with XML built by wrapping the
 * item in the current spec. A non-cancelled result for request code 1 or 2 is passed back up and
 * finishes this screen, so a choice made at any depth unwinds through every level; results for the
 * info screen, code 3, are ignored.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ScreenLayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.config.ConfigCopier;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.util.List;

public class ChooseTopItemActivity extends AdlListActivity {
    private ArrayAdapter adapter;
    /**
     * Set by setSpec; used by openEditor for items that have no spec of their own.
     */
    private Spec spec;

    private Screen screen;
    private String specUrl;

    /**
     * Scope (default 1) and configSetName are forwarded unchanged to every deeper level and to the
     * editor.
     */
    private int scope;
    private String configSetName;

    @Override
    public int getListLayoutId() {
        return LayoutIds.choose_top_item_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        String screenKey = intent.getStringExtra("adlScreen");
        screen = AdlApp.getInstance().getAppletStore().getScreen(screenKey);

        specUrl = intent.getStringExtra("specUrl");
        scope = intent.getIntExtra("scope", 1);
        configSetName = intent.getStringExtra("configSetName");

        // This local shadows the field; setSpec stores it. On a cache miss a LoadConfigTask runs
        // behind a loading notice.
        Spec spec = SpecRepository.getInstance().getCachedSpec(specUrl);
        if (spec != null) {
            setSpec(spec);
        } else {
            showNotice(new LoadConfigTask(specUrl), "Loading");
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ScreenLayoutIds.list_item_choose_top_item, menu);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The context menu info id is used as the adapter position to find the item for the
        // header.
        menu.setHeaderTitle(((Item) adapter.getItem((int) info.id))
            .getName());
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        boolean success = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
        Item item = (Item) adapter.getItem((int) info.id);
        if (aItem.getItemId() == ViewIds.chooseItem) {
            selectTopItem(item);
        } else if (aItem.getItemId() == ViewIds.infoItem) {
            showInfo(item);
        } else {
            success = super.onContextItemSelected(aItem);
        }
        return success;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                case 2:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    public void setSpec(Spec spec) {
        this.spec = spec;
        String title = spec.getPropertyOrDefault("ROOT_ITEM", "Chassis Type");
        this.setTitle(title);
        TextView emptyView = (TextView) findViewById(android.R.id.empty);
        emptyView.setText("No " + title);

        // The adapter, context menu and click listener are only set up once a spec is available,
        // so the list has no handlers while loading.
        adapter = new ChooseTopItemAdapter(this, this, android.R.layout.simple_list_item_1, spec.getTopItems());
        setListAdapter(adapter);

        ListView listView = getListView();

        registerForContextMenu(getListView());
        listView.setOnItemClickListener(new ChooseTopItemClickListener(this));
    }

    void selectTopItem(Item item) {
        // An item's spec property names another spec; a cached copy is used straight away,
        // otherwise LoadSpecTask loads it first.
        String specName = item.getProperty("spec");
        if (specName != null) {
            Spec existingSpec = SpecRepository.getInstance().getCachedSpec(specName);
            if (existingSpec != null) {
                chooseNextLevel(item, specName, existingSpec);
            } else {
                showNotice(new LoadSpecTask(item, specName), "Loading");
            }
        } else {
            openEditor(item, specUrl, spec);
        }
    }

    final void chooseNextLevel(Item item, String specName, Spec spec) {
        List items = spec.getTopItems();
        if (items.size() < 1) {
            Toast.makeText(this, "Spec must have at least one item with top attribute set to \"1\".", Toast.LENGTH_LONG)
                .show();
        } else if (items.size() == 1) {
            openEditor((Item) items.get(0), specName, spec);
        } else {
            Intent i = new Intent(this, ChooseTopItemActivity.class);
            i.putExtra("adlScreen", screen.getKey());
            i.putExtra("specUrl", specName);
            i.putExtra("scope", scope);
            i.putExtra("configSetName", configSetName);

            startActivityForResult(i, 1);
        }
    }

    private void openEditor(Item item, String specName, Spec spec) {
        // The chosen item is wrapped in a copy of the spec, which records the spec name so the
        // editor knows its source.
        Spec configSpec = ConfigCopier.wrapInSpec(spec, item);
        configSpec.setProperty("spec", specName);
        String configXml = "<?xml version=\"1.0\"?>\n" + configSpec.toString();

        Intent editConfig = new Intent(this, EditConfigActivity.class);
        editConfig.putExtra("adlScreen", screen.getKey());
        editConfig.putExtra("configXml", configXml);
        editConfig.putExtra("scope", scope);
        editConfig.putExtra("configSetName", configSetName);

        startActivityForResult(editConfig, 2);
    }

    /**
     * Info is only offered when both a title and a description are set.
     */
    boolean hasInfo(Item item) {
        return item.getProperty("info-description") != null && item.getProperty("info-title") != null;
    }

    private void showInfo(Item item) {
        String infoTitle = item.getProperty("info-title");
        String infoDescription = item.getProperty("info-description");
        String infoImage = item.getProperty("info-image");
        String infoPrice = item.getProperty("info-price");

        final Intent i = new Intent(this, TopItemInfoActivity.class);
        if (infoTitle != null) {
            i.putExtra("title", infoTitle);
        }
        if (infoDescription != null) {
            i.putExtra("description", infoDescription);
        }
        if (infoPrice != null) {
            i.putExtra("price", infoPrice);
        }
        if (infoImage != null) {
            i.putExtra("imageUrl", infoImage);
        }

        // onActivityResult has no case for 3, so returning from the info screen leaves this screen
        // open.
        startActivityForResult(i, 3);
    }

    /**
     * Hides the list content and shows the message in the error view; showContent restores the
     * content.
     */
    void showError(String message) {
        findViewById(ViewIds.content).setVisibility(View.GONE);
        View errorView = findViewById(ViewIds.error);
        TextView errorMessage = (TextView) findViewById(ViewIds.error_message);
        errorView.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }

    final void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }
}
