/*
 * Shows the binder's items in a list backed by BinderListAdapter, which onCreate fills from two
 * lists read through BinderItem. Buttons, row taps and context-menu entries go through the small
 * listener classes of this package and come back into methods here. Those methods either start
 * tasks through showNotice, open managed dialogs by id, or pass links to the download and view
 * helpers. Search input from an intent, a key press or the reset button always ends in
 * performSearch, which filters the adapter and updates the result bar. The delete flow records the
 * chosen item in three fields before its confirm dialog opens, and those fields are saved with the
 * instance state.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ScreenLayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.adl.ui.download.DownloadIntents;
import com.dalralia.android.common.adl.ui.download.DownloadStorage;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.StringUtils;

import java.util.List;

public class BinderListActivity extends AdlListActivity {
    static final String logTag = BinderListActivity.class.getName();

    /**
     * Created in onCreate before handleIntent runs; every filter, count and item lookup goes
     * through it.
     */
    BinderListAdapter adapter;

    /**
     * selectedTitle, selectedLink and selectedType describe the item chosen in confirmDelete. The
     * delete prompt text and the delete task both read them, so they survive recreation through
     * the saved state.
     */
    private String selectedTitle;
    private String selectedLink;
    private int selectedType;

    @Override
    public int getListLayoutId() {
        return LayoutIds.binder_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with the content showing and the result bar hidden; a load failure further down
        // switches to the error screen instead.
        showContent();
        updateResultBar(null, 0);

        // A configured my-binder-name replaces the activity title; null keeps the default title.
        String configuredTitle= AdlApp.getInstance().getAppletStore().getValue("my-binder-name");
        if(configuredTitle != null) {
            setTitle(configuredTitle);
        }

        // Restores the pending delete selection so a delete dialog restored after recreation still
        // has a target.
        if(savedInstanceState != null) {
            selectedTitle = savedInstanceState.getString("selectedItemTitle");
            selectedLink = savedInstanceState.getString("selectedItemLink");
            selectedType = savedInstanceState.getInt("selectedItemType");
        }

        // The adapter must exist before handleIntent, because performSearch filters it and counts
        // its items.
        adapter = new BinderListAdapter(this, this);
        setListAdapter(adapter);
        handleIntent(getIntent());

        ListView lv = getListView();
        // Registering the list for a context menu also lets ItemClickListener open that same menu
        // on a plain tap.
        registerForContextMenu(getListView());

        lv.setOnItemClickListener(new ItemClickListener(this));

        ((Button) findViewById(ViewIds.resetSearchButton)).setOnClickListener(new ResetSearchClickListener(this));
        ((Button) findViewById(ViewIds.sendButton)).setOnClickListener(new SendClickListener(this));
        ((Button) findViewById(ViewIds.saveButton)).setOnClickListener(new SaveClickListener(this));
        ((Button) findViewById(ViewIds.clearButton)).setOnClickListener(new ClearClickListener(this));
        ((Button) findViewById(ViewIds.refreshButton)).setOnClickListener(new RefreshClickListener(this));

        try {
            List<BinderItem> serverItems = BinderItem.loadBinders();
            List<BinderItem> localItems = BinderItem.loadBindersFromMap();

            // The list read from preferences goes in as the second argument, and the list from
            // user properties as the first.
            adapter.setItems(localItems, serverItems);

            // The info dialog opens only when both lists are empty or null, as happens on a first
            // run with nothing stored.
            if( (localItems == null || localItems.size() == 0) && (serverItems == null || serverItems.size() == 0)) {
                showDialog(DIALOG_INFO);
            }
        }
        catch(Exception ex) {
            showError(ErrorMessages.getMessage(ex));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces the rows to redraw each time the activity returns to the front.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedItemTitle", selectedTitle);
        outState.putString("selectedItemLink", selectedLink);
        outState.putInt("selectedItemType", selectedType);
    }

    @Override
    public boolean onSearchRequested() {
        return launchSearch(null);
    }

    /**
     * Always reports the request as handled. The final false asks for this app's own search, not
     * the global one.
     */
    private boolean launchSearch(String initialQuery) {
        startSearch(
            initialQuery,   // initial query
            false,          // no selectAll
            new Bundle(),   // no appData
            false); // global
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any printing key starts a search seeded with that character; typing 'p' opens the search
        // box already holding "p".
        return event.isPrintingKey()
            ? launchSearch("" + (char)event.getUnicodeChar())
            : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent replaces the stored one so later getIntent calls see the latest search.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ScreenLayoutIds.binder_list, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if(item.getItemId()==ViewIds.menu_search) {
            onSearchRequested();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ScreenLayoutIds.binder_list_item, menu);

        // The id from the menu info is narrowed to int and used as the adapter position to find
        // the item.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        BinderItem item = (BinderItem) adapter.getItem((int) info.id);

        if(item != null) {
            menu.setHeaderTitle(item.title);
        }

        // The download entry's label depends on the cache: a cached link shows "View Downloaded
        // Copy", otherwise "Download and View".
        menu.findItem(ViewIds.menu_view).setVisible(canView(item));
        MenuItem download = menu.findItem(ViewIds.menu_download);
        download.setVisible(canDownload(item));

        if(isDownloaded(item)) {
            download.setTitle("View Downloaded Copy");
        }
        else {
            download.setTitle("Download and View");
        }

        menu.findItem(ViewIds.menu_deleteDownloaded).setVisible(canDeleteDownload(item));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;

        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            // The view type is read here because confirmDelete stores it for the later delete
            // task.
            int viewType = adapter.getItemViewType((int)info.id);
            BinderItem selectedItem = (BinderItem) adapter.getItem((int) info.id);

            if(item.getItemId()==ViewIds.menu_view) {
                viewItem(selectedItem);
                result = true;
            }
            else if(item.getItemId()==ViewIds.menu_download) {
                download(selectedItem);
                result = true;
            }
            else if(item.getItemId()==ViewIds.menu_deleteDownloaded) {
                deleteDownload(selectedItem);
                result = true;
            }
            else if(item.getItemId()==ViewIds.menu_info) {
                showItemInfo(selectedItem);
                result = true;
            }
            else if(item.getItemId()==ViewIds.menu_delete) {
                confirmDelete(selectedItem, viewType);
                result = true;
            }
            else {
                result = super.onContextItemSelected(item);
            }
        }
        catch(Exception ex) {
            // Any failure in a command is logged and shown as a long toast, and the selection is
            // reported as unhandled.
            Log.e(logTag, "Error occurred while invoking menu command", ex);
            Toast.makeText(BinderListActivity.this, ErrorMessages.getMessage(ex), Toast.LENGTH_LONG).show();

            result = false;
        }

        return result;
    }

    /**
     * Ids for the managed dialogs that onCreateDialog builds and onPrepareDialog updates.
     */
    static final int DIALOG_INFO = 1;
    static final int DIALOG_CLEAR = 2;
    static final int DIALOG_DELETE = 3;
    static final int DIALOG_UNSAVED = 4;

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog d;

        switch(dialogId) {
            case DIALOG_CLEAR: {
                d = createClearDialog();
            }
            break;
            case DIALOG_DELETE: {
                d = createDeleteDialog();
            }
            break;
            case DIALOG_INFO: {
                d = createInfoDialog();
            }
            break;
            case DIALOG_UNSAVED: {
                d = createUnsavedDialog();
            }
            break;
            default: {
                d = super.onCreateDialog(dialogId);
            }
        }

        return d;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        switch(dialogId) {
            case DIALOG_CLEAR: {
                prepareClearDialog(dialog);
            }
            break;
            case DIALOG_DELETE: {
                prepareDeleteDialog(dialog);
            }
            break;
            case DIALOG_INFO: {
                prepareInfoDialog(dialog);
            }
            break;
            case DIALOG_UNSAVED: {
                prepareUnsavedDialog(dialog);
            }
            break;
            default: {
            }
        }
    }

    /**
     * Any intent other than a search, including the one that launched the activity, clears the
     * filter by passing null.
     */
    private void handleIntent(Intent intent) {
        String searchQuery;

        if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
        }
        else {
            searchQuery = null;
        }

        performSearch(searchQuery);
    }

    // gives the listener classes access to the private search
    static void runSearch(BinderListActivity activity, String searchQuery) {
        activity.performSearch(searchQuery);
    }

    private void performSearch(String searchQuery) {
        adapter.setFilter(searchQuery);
        // The count is taken after the filter is applied, so the bar shows the number of filtered
        // rows.
        updateResultBar(searchQuery, adapter.countItems());
    }

    private void updateResultBar(String searchQuery, int resultCount) {
        View bar = findViewById(ViewIds.searchResultBar);
        TextView text = (TextView) findViewById(ViewIds.searchResultText);

        // A query of "pump" with 3 matches shows 3 results for "pump"; a null, empty or all-blank
        // query hides the bar and empties its text.
        if(searchQuery != null && searchQuery.trim().length() > 0) {
            text.setText(resultCount + " results for \"" + searchQuery + "\"");

            bar.setVisibility(View.VISIBLE);
        }
        else {
            bar.setVisibility(View.GONE);
            text.setText("");
        }
    }

    final void onSendClick() {
        // A non-empty local list triggers the unsaved-items dialog; with no local items the email
        // is sent at once.
        if(adapter.getLocalItems().size() > 0) {
            showDialog(BinderListActivity.DIALOG_UNSAVED);
        }
        else {
            sendBrochureEmail();
        }
    }

    final void sendBrochureEmail() {
        String details = AdlApp.getInstance().getAccount().getValue("my-binder-email-subject");
        // A missing or empty account value falls back to the default subject.
        if(details==null || details.equals("")) {
            details = "Your Personalized Brochure";
        }

        String subject = details;

        StringBuilder sb = new StringBuilder();

        sb.append("<p>");

        // The user's name is escaped because it is inserted straight into the HTML body.
        sb.append(StringUtils.escapeXml(AdlApp.getInstance().getUserData().getName()));

        sb.append(" has sent you a customized e-brochure with items that are of most interest to you.");

        sb.append("</p>\n");
        sb.append("<ul>\n");

        // Items from the adapter's server list come first, then its local items, each as one list
        // entry holding an escaped link.
        for(BinderItem item : adapter.getServerItems()) {
            sb.append("<li>");
            sb.append(item.toHtmlLink());
            sb.append("</li>\n");
        }

        for(BinderItem item : adapter.getLocalItems()) {
            sb.append("<li>");
            sb.append(item.toHtmlLink());
            sb.append("</li>\n");
        }

        sb.append("</ul>\n");

        AdlApp.getInstance().getViewController().sendEmail(this, subject, sb.toString(), "binder");
    }

    final void saveItems() {
        // The plain Save button passes 0 to the task, where SaveAndSendListener passes 1.
        showNotice(new SaveBinderItemsTask(0), "Saving");
    }

    final void showClearDialog() {
        showDialog(DIALOG_CLEAR);
    }

    final void clearItems() {
        // Reached only through ClearConfirmListener, after the user confirms the clear dialog.
        showNotice(new ClearSavedItemsTask(), "Clearing");
    }

    final void loadItems() {
        showNotice(new LoadBinderItemsTask(), "Loading");
    }

    /**
     * Viewing in place needs a non-null link that is neither streamable nor already cached; a
     * cached link is opened through the download entry instead.
     */
    public boolean canView(BinderItem item) {
        return
            item.link != null
                && ! DownloadIntents.isStreamableUrl(item.link)
                && !isDownloaded(item);
    }

    private void viewItem(BinderItem item) {
        AdlApp.getInstance().getViewController().openUrl(this, item.link, item.title);
    }

    public boolean isDownloaded(BinderItem item) {
        // Download state is keyed by the item's link, so two items with the same link share one
        // cached copy.
        return DownloadStorage.getInstance().isCached(item.link);
    }

    public boolean canDownload(BinderItem item) {
        return DownloadIntents.isDownloadableUrl(item.link);
    }

    public void download(BinderItem item) {
        DownloadIntents.download(this, item.link, item.title);
    }

    public boolean canDeleteDownload(BinderItem item) {
        return isDownloaded(item);
    }

    public void deleteDownload(BinderItem item) {
        // Redraws the list after the cached file is removed.
        DownloadStorage.getInstance().deleteFile(item.link);
        adapter.notifyDataSetChanged();
    }

    private void showItemInfo(BinderItem item) {
        // These extra keys must match the ones ViewBinderItemActivity reads in its onCreate.
        Intent intent = new Intent(this, ViewBinderItemActivity.class);

        intent.putExtra("icon", item.icon);
        intent.putExtra("title", item.title);
        intent.putExtra("detail", item.detail);
        intent.putExtra("link", item.link);

        startActivity(intent);
    }

    private void confirmDelete(BinderItem item, int viewType) {
        // The selection has to be stored before showDialog, because onPrepareDialog reads
        // selectedTitle for the prompt.
        selectedTitle = item.title;
        selectedLink = item.link;
        selectedType = viewType;

        showDialog(DIALOG_DELETE);
    }

    final void deleteSelectedItem() {
        // Uses the stored link and type rather than an item reference, so it still works after the
        // activity has been recreated.
        showNotice(new RemoveSavedItemTask(selectedLink, selectedType), "Deleting");
    }

    private Dialog createInfoDialog() {
        // Falls back to "Binder" for the name and to a built-in help text when the applet store
        // has no my-binder-help value.
        String name = AdlApp.getInstance().getAppletStore().getValue("my-binder-name");
        if(name==null) {
            name = "Binder";
        }

        String info = AdlApp.getInstance().getAppletStore().getValue("my-binder-help");

        if(info==null) {
            StringBuilder sb = new StringBuilder();

            sb.append(name);
            sb.append(" works like your own custom folder. ");
            sb.append("You can add items to this binder from any documents, videos ");
            sb.append("or news screen by simply clicking on an item and choosing ");
            sb.append("\"Add to ").append(name).append("\". ");
            sb.append("You can then share your custom folder with others.");

            info = sb.toString();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Info");
        builder.setMessage(info);
        builder.setPositiveButton("Ok", new InfoDismissListener(this));

        return builder.create();
    }

    private void prepareInfoDialog(Dialog dialog) {
    }

    private Dialog createClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Clear all saved and local items?");

        builder.setPositiveButton("Yes", new ClearConfirmListener(this));
        builder.setNegativeButton("No", new ClearCancelListener(this));

        return builder.create();
    }

    private void prepareClearDialog(Dialog dialog) {
    }

    private Dialog createDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Delete item?");

        builder.setPositiveButton("Yes", new DeleteConfirmListener(this));
        builder.setNegativeButton("No", new DeleteCancelListener(this));

        return builder.create();
    }

    private void prepareDeleteDialog(Dialog dialog) {
        // Replaces the generic message from createDeleteDialog with one that names the selected
        // item.
        AlertDialog d = (AlertDialog)dialog;
        d.setMessage("Delete item \"" + selectedTitle + "\"?");
    }

    private Dialog createUnsavedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Unsaved items exist.  Do you want to save to server before sending email?");

        // Yes goes to SaveAndSendListener, which starts a save task. No goes to
        // SendWithoutSaveListener, which emails right away.
        builder.setPositiveButton("Yes", new SaveAndSendListener(this));
        builder.setNegativeButton("No", new SendWithoutSaveListener(this));

        return builder.create();
    }

    private void prepareUnsavedDialog(Dialog dialog) {
    }

    // gives other classes of this package access to the private error screen
    static void displayError(BinderListActivity activity, String messageString) {
        activity.showError(messageString);
    }

    private void showError(String messageString) {
        // Hides the list content and shows the error view with the message; showContent reverses
        // this.
        View content = findViewById(ViewIds.content);
        View errorScreen = findViewById(ViewIds.error);
        TextView messageLabel = (TextView) findViewById(ViewIds.error_message);

        content.setVisibility(View.GONE);

        errorScreen.setVisibility(View.VISIBLE);
        messageLabel.setText(messageString);
    }

    final void showContent() {
        View content = findViewById(ViewIds.content);
        View errorScreen = findViewById(ViewIds.error);

        content.setVisibility(View.VISIBLE);
        errorScreen.setVisibility(View.GONE);
    }
}
