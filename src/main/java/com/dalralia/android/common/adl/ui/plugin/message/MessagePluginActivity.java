/*
 * Shows a searchable list of messages loaded by a MessageLoader whose class name comes from the
 * "url" extra. The same activity receives search results: launchSearch packs the url, title and
 * screen name into the search app data, and onCreate prefers those values over the plain extras.
 * Search queries only filter the adapter's list through filterMessages, while LoadMessagesTask
 * supplies the list itself. Long-pressing a row offers info, call and email actions, and tapping a
 * row opens ViewMessageActivity.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ScreenLayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.util.ErrorMessages;

public class MessagePluginActivity extends AdlListActivity {
    
    private MessageLoader messageLoader;
    
    /**
     * Package-visible so the task and the listeners can read and fill it; stays null if onCreate
     * fails before creating it.
     */
    MessageListAdapter messageAdapter;
    private String url;
    private String screenName;

    @Override
    public int getListLayoutId() {
        return LayoutIds.message_plugin_list;
    }


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Starts with the content visible and the search bar hidden, before any data or error
        // exists.
        showContent();
        
        showSearchResultBar(null, 0);
        
        // Process incoming intent
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        screenName = intent.getStringExtra("adlScreen");
        
        // Set by the search that launchSearch starts; its values replace the extras read above.
        Bundle appState = intent.getBundleExtra("app_data");
        if (appState != null) {
            title = appState.getString("title");
            url = appState.getString("url");
            screenName = appState.getString("adlScreen");
        }
        
        if (title != null) {
            setTitle(title);
        }
        
        try {
            
            // Create the message loader
            AdlApp app = AdlApp.getInstance();
            messageLoader = (MessageLoader)app.newPluginInstance(url, MessageLoader.class);

            // Create the adapter
            messageAdapter = new MessageListAdapter(this, this);
            setListAdapter(messageAdapter);
            // Applies any search query in the intent; no messages exist yet, so this only sets the
            // adapter's query, which the later load reapplies.
            handleIntent(intent);

            // Register for context menus (long click)
            ListView list = getListView();
            registerForContextMenu(getListView());
            
            // Configure item clicking
            list.setOnItemClickListener(new MessageItemClickListener(this));
            
            // Configure the reset search button
            Button resetSearchButton = (Button)findViewById(ViewIds.resetSearchButton);
            resetSearchButton.setOnClickListener(new ResetSearchClickListener(this));
            
            // Load messages
            LoadMessagesTask loadTask = new LoadMessagesTask(messageLoader, getTitle().toString(), screenName);
            // The title passed here is the one set above from the extras or app data, or the
            // activity's default title when neither gave one.
            showNotice(loadTask, "Loading");
            
        } catch (Exception e) {
            // Replaces the list with the error layout.
            showError(ErrorMessages.getMessage(e));
        }
    }
    
    @Override
    public boolean onSearchRequested() {
        // Starts search with no initial text.
        return launchSearch(null);
    }
    
    /**
     * Always reports the event as handled; the app data lets the resulting search intent rebuild
     * this screen's loader, title and screen name.
     */
    private boolean launchSearch(String initialQuery) {
        Bundle appData = new Bundle();
        appData.putString("url", url);
        appData.putString("title", getTitle().toString());
        appData.putString("adlScreen", screenName);
        startSearch(initialQuery, false, appData, false);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any printing key starts search seeded with that character, for example typing 'a' opens
        // search with "a"; other keys get the default handling.
        return event.isPrintingKey() ? launchSearch(new StringBuilder().append((char)event.getUnicodeChar()).toString()) : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ScreenLayoutIds.message_plugin_list, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only the search item is handled here.
        if (item.getItemId() == ViewIds.menu_search) {
            onSearchRequested();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ScreenLayoutIds.message_plugin_list_item, menu);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // info.id equals the row position because the adapter's getItemId returns the position, so
        // it indexes the filtered list.
        MessageItem messageItem = (MessageItem)messageAdapter.getItem((int)info.id);
        
        menu.setHeaderTitle(messageItem.getSender());

        MenuItem callItem = menu.findItem(ViewIds.menu_call);
        // Call and email are offered only for messages not from the user that have a non-empty
        // number or address.
        callItem.setVisible(!messageItem.isFromMe() && messageItem.getSenderMobileNumber() != null && !messageItem.getSenderMobileNumber().equals(""));
        
        MenuItem emailItem = menu.findItem(ViewIds.menu_email);
        emailItem.setVisible(!messageItem.isFromMe() && messageItem.getSenderEmailAddress() != null && !messageItem.getSenderEmailAddress().equals(""));
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        
        // Returns whether or not the item was handled
        boolean handled;
        
        // Each action looks up the row by info.id, the same way onCreateContextMenu does.
        if (item.getItemId() == ViewIds.menu_info) {
            openMessageInfo((MessageItem)messageAdapter.getItem((int)info.id));
            handled = true;
            
        } else if (item.getItemId() == ViewIds.menu_call) {
            callSender((MessageItem)messageAdapter.getItem((int)info.id));
            handled = true;

        } else if (item.getItemId() == ViewIds.menu_email) {
            emailSender((MessageItem)messageAdapter.getItem((int)info.id));
            handled = true;
            
        } else {
            handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent calls see the new search, then refilters
        // without reloading.
        setIntent(intent);
        handleIntent(intent);
    }
    
    /**
     * Copies the item's fields into extras under the keys that ViewMessageActivity.readIntent
     * reads.
     */
    protected void openMessageInfo(MessageItem messageItem) {
        Intent intent = new Intent(this, ViewMessageActivity.class);
        intent.putExtra("senderIconResourceId", messageItem.getSenderIconResId());
        intent.putExtra("senderIconUrl", messageItem.getSenderIconUrl());
        intent.putExtra("sender", messageItem.getSender());
        intent.putExtra("senderName", messageItem.getSenderName());
        intent.putExtra("senderEmailAddress", messageItem.getSenderEmailAddress());
        intent.putExtra("senderMobileNumber", messageItem.getSenderMobileNumber());
        intent.putExtra("message", messageItem.getMessage());
        intent.putExtra("messageDateString", messageItem.getMessageDate());
        intent.putExtra("fromMe", messageItem.isFromMe());
        startActivity(intent);
    }

    protected void callSender(MessageItem messageItem) {
        // Builds a tel: URI from the mobile number and opens the dialer through a chooser titled
        // "Call..."; ACTION_DIAL only prefills the number and does not place the call.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", messageItem.getSenderMobileNumber(), null));
        Intent chooser = Intent.createChooser(dialIntent, "Call...");
        startActivity(chooser);
    }

    protected void emailSender(MessageItem messageItem) {
        // Delegates to the app's view controller with the sender's address and fixed text
        // arguments.
        AdlApp.getInstance().getViewController().sendEmailTo(this, messageItem.getSenderEmailAddress(), "Hello", "", "");
    }


    private void handleIntent(Intent intent) {
        String searchQuery = null;
        // Only ACTION_SEARCH intents carry a query; any other intent resets the filter to null,
        // which shows every loaded message.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchQuery = intent.getStringExtra(SearchManager.QUERY);
        }
        
        filterMessages(searchQuery);
    }

    void filterMessages(String searchQuery) {
        messageAdapter.setSearchQuery(searchQuery);
        // The bar shows the filtered count; for example, 3 matches for "bob" read as 3 results for
        // "bob".
        showSearchResultBar(searchQuery, messageAdapter.getCount());
    }
    
    void showSearchResultBar(String searchQuery, int totalCount) {
        View resultBar = findViewById(ViewIds.searchResultBar);
        TextView resultText = (TextView)findViewById(ViewIds.searchResultText);
        // A null or blank query hides the bar and clears its text; the text shows the query as
        // typed, untrimmed.
        if (searchQuery != null && searchQuery.trim().length() > 0) {
            resultText.setText("" + totalCount + " results for \"" + searchQuery + "\"");
            resultBar.setVisibility(View.VISIBLE);
        } else {
            resultBar.setVisibility(View.GONE);
            resultText.setText("");
        }
    }
    
    /**
     * Hides the content and shows the error layout; showContent reverses this.
     */
    final void showError(String errorMessage) {
        findViewById(ViewIds.content).setVisibility(View.GONE);
        View errorLayout = findViewById(ViewIds.error);
        TextView errorText = (TextView)findViewById(ViewIds.error_message);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(errorMessage);
    }

    final void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }
}
