/*
 * Shows an RSS-style feed as a list, with search, a long-press menu of per-item actions, and a
 * switch between content and an error message. onCreate reads its settings from intent extras.
 * When the activity is started as a search result, it reads them instead from the
 * SearchManager.APP_DATA bundle, which startSearchWith fills under the same keys, so a search
 * reopens the same feed with the same settings. These settings build an RssItemActionHandler for
 * item actions, an RssFeedViewConfig and an RssFeedAdapter. Any search query is then applied and a
 * load task is handed to showNotice. Later searches arrive through onNewIntent and go to
 * showSearchResults, which filters the adapter and shows or hides the result bar.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ScreenLayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.feed.FeedItem;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.FileCache;
import com.dalralia.android.common.util.ResponseCache;

public class RssFeedListActivity extends AdlListActivity {

    public @Override int getListLayoutId() {
        return LayoutIds.rss_feed_list;
    }

    public @Override void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String title = null;
        String adlScreenName = null;

        final Intent intent = getIntent();
        
        title = intent.getStringExtra("title");
        adlScreenName = intent.getStringExtra("adlScreen");
        feedUrl = intent.getStringExtra("feedUrl");
        rssType = intent.getStringExtra("rssType");
        layout = getIntent().getStringExtra("layout");
        feedData = intent.getStringExtra("feedData");
        // Missing extras give maxRows 0, lastViewedTime 0 and viewOnly false.
        maxRows = intent.getIntExtra("maxRows", 0);
        lastViewedTime = intent.getLongExtra("lastViewedTime", 0L);
        viewOnly = intent.getBooleanExtra("viewOnly", false);

        final Bundle bundle = intent.getBundleExtra(SearchManager.APP_DATA);
        // A search bundle replaces every value. Strings missing from it become null and maxRows
        // becomes 0, but lastViewedTime and viewOnly fall back to the intent's values.
        if (bundle != null) {
            title = bundle.getString("title");
            adlScreenName = bundle.getString("adlScreen");
            feedUrl = bundle.getString("feedUrl");
            rssType = bundle.getString("rssType");
            layout = bundle.getString("layout");
            feedData = bundle.getString("feedData");
            maxRows = bundle.getInt("maxRows", 0);
            lastViewedTime = bundle.getLong("lastViewedTime", lastViewedTime);
            viewOnly = bundle.getBoolean("viewOnly", viewOnly);
        }

        // A null type defaults to "rss"; the context menu later calls rssType.equals, which needs
        // a non-null value.
        if (rssType == null) {
            rssType = "rss";
        }
        
        if (title != null) {
            setTitle(title);
        }
        adlScreen = AdlApp.getInstance().getAppletStore().getScreen(adlScreenName);
        menuHelper = new RssItemActionHandler(this, adlScreen, rssType, layout);
        menuHelper.setListener(new RssActivityItemListener(this));
        feedHelper = RssFeedConfigFactory.getInstance().createConfig(rssType, layout);
        // True only when layout equals "notificationLayout" ignoring case; a null layout gives
        // false.
        final boolean notificationLayout = (layout != null && layout.equalsIgnoreCase("notificationLayout"));
        String basePurchaseUrl = "http://www.shop.example/category";
        // The adapter also receives all of the intent's extras along with the settings read above.
        feedAdapter = new RssFeedAdapter(this, this, intent.getExtras(), feedHelper, notificationLayout, lastViewedTime, maxRows, basePurchaseUrl);
        setListAdapter(feedAdapter);

        // For a non-search intent this passes a null filter, which keeps the search result bar
        // hidden.
        handleSearchIntent(intent);
        
        TextView emptyView = (TextView)findViewById(android.R.id.empty);
        emptyView.setText(feedHelper.getEmptyMessageId());
        
        final ListView listView = getListView();
        // Registering the list lets a long press on a row call onCreateContextMenu.
        registerForContextMenu(getListView());
        listView.setOnItemClickListener(new RssItemClickListener(this));
        
        final Button resetSearchButton = (Button)findViewById(ViewIds.resetSearchButton);
        resetSearchButton.setOnClickListener(new ResetSearchClickListener(this));

        // The "rss" cache is shared through FileCache's registry, so it is created and registered
        // only when no cache under that name exists yet.
        FileCache rssCache = FileCache.getCache("rss");
        long rssCacheCleanFreq = -1;
        long rssCacheAgeLimit = -1;
        if (rssCache == null) {
            rssCache = new ResponseCache("rss", getCacheDir(), rssCacheCleanFreq, rssCacheAgeLimit, this, -1);
            FileCache.register(rssCache);
        } // if
        
        // The load task is not run directly here; it is handed to showNotice with a "Loading"
        // message.
        RssFeedLoadTask loadTask = new RssFeedLoadTask(feedUrl, feedData);
        showNotice(loadTask, "Loading");
    }

    protected @Override void onResume() {
        super.onResume();
        // Rows are rebuilt from the adapter's current data each time the activity returns to the
        // front.
        feedAdapter.notifyDataSetChanged();
    }

    public @Override boolean onSearchRequested() {
        return startSearchWith(null);
    }

    /**
     * The keys must match those onCreate reads from APP_DATA, or the search result would open with
     * missing settings. The two false arguments leave the initial query unselected and request
     * this app's search rather than global search.
     */
    private boolean startSearchWith(String initialQuery) {
        final Bundle bundle = new Bundle();
        bundle.putString("title", getTitle().toString());
        bundle.putString("adlScreen", adlScreen != null ? adlScreen.getName() : null);
        bundle.putString("feedUrl", feedUrl);
        bundle.putString("rssType", rssType);
        bundle.putString("layout", layout);
        bundle.putString("feedData", feedData);
        bundle.putInt("maxRows", maxRows);
        bundle.putLong("lastViewedTime", lastViewedTime);
        bundle.putBoolean("viewOnly", viewOnly);
        
        startSearch(initialQuery, false, bundle, false);
        return true;
    }

    public @Override boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Any printing key opens search already filled with that character; for example, pressing
        // "a" starts a search for "a". Other keys get the default handling.
        if (event.isPrintingKey()) {
            final char pressedKey = (char)event.getUnicodeChar();
            result = startSearchWith("" + pressedKey);
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    public @Override boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ScreenLayoutIds.rss_feed_list, menu);
        return true;
    }

    public @Override boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        
        if (item.getItemId() == ViewIds.menu_search) {
            onSearchRequested();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }

    public @Override void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        // Only rows of view type 1 get the item menu; other rows get only what the base class
        // adds.
        if (feedAdapter.getItemViewType((int)info.id) == 1) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(ScreenLayoutIds.rss_feed_list_item, menu);
    
            FeedItem item = ((RssFeedAdapterItem)feedAdapter.getItem((int)info.id)).getItem();
            
            // The item may be null. It then gets no header title, but the handler checks below
            // still receive it.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            }
            
            MenuItem menuView = menu.findItem(ViewIds.menu_view);
            // The View/Play entry follows canDownload; its label is "Play" only for the videorss
            // and audiorss types.
            menuView.setVisible(menuHelper.canDownload(item));
            if (rssType.equals("videorss") || rssType.equals("audiorss")) {
                menuView.setTitle("Play");
            } else {
                menuView.setTitle("View");
            }
            
            MenuItem menuDownload = menu.findItem(ViewIds.menu_download);
            menuDownload.setVisible(menuHelper.canStartDownload(item));
            
            // The download entry's label depends on whether a downloaded copy already exists.
            if (menuHelper.isDownloaded(item)) {
                if (rssType.equals("videorss") || rssType.equals("audiorss")) {
                    menuDownload.setTitle("Play Downloaded Copy");
                } else {
                    menuDownload.setTitle("View Downloaded Copy");
                }
            } else {
                if (rssType.equals("videorss") || rssType.equals("audiorss")) {
                    menuDownload.setTitle("Download and Play");
                } else {
                    menuDownload.setTitle("Download and View");
                }
            }
            
            MenuItem menuDeleteDownloaded = menu.findItem(ViewIds.menu_deleteDownloaded);
            menuDeleteDownloaded.setVisible(menuHelper.canCancelDownload(item));
            
            MenuItem menuInfoItem = menu.findItem(ViewIds.menu_info);
            menuInfoItem.setVisible(menuHelper.hasItem(item));
            
            MenuItem menuShareViaEmail = menu.findItem(ViewIds.menu_shareViaEmail);
            menuShareViaEmail.setVisible(menuHelper.canViewDetails(item));
            
            MenuItem menuShareViaFacebook = menu.findItem(ViewIds.menu_shareViaFacebook);
            menuShareViaFacebook.setVisible(menuHelper.canShareOnFacebook(item));
            
            MenuItem menuShareViaTwitter = menu.findItem(ViewIds.menu_shareViaTwitter);
            menuShareViaTwitter.setVisible(menuHelper.canShareOnTwitter(item));
            
            MenuItem menuAddToBinder = menu.findItem(ViewIds.menu_addToBinder);
            menuAddToBinder.setVisible(menuHelper.canAddToBinder(item));
            String binderName = AdlApp.getInstance().getAppletStore().getProperty("my-binder-name");
            // The binder title is replaced only when the applet property is non-null and
            // non-empty; otherwise the menu's own title stays.
            if (binderName != null && !binderName.equals("")) {
                menuAddToBinder.setTitle("Add to " + binderName);
            }            
        }
    }

    public @Override boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        
        // Any exception from a handler action is logged and shown as a long toast, and the method
        // then returns false.
        try {
            AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

            if (feedAdapter.getItemViewType((int)info.id) == 1) {
                final FeedItem feedItem = ((RssFeedAdapterItem)feedAdapter.getItem((int)info.id)).getItem();
                
                if (item.getItemId() == ViewIds.menu_view) {
                    menuHelper.openItem(feedItem);
                    result = true;
                } else if (item.getItemId() == ViewIds.menu_download) {
                    menuHelper.startDownload(feedItem);
                    result = true;
                } else if (item.getItemId() == ViewIds.menu_deleteDownloaded) {
                    menuHelper.removeDownload(feedItem);
                    result = true;
                } else if (item.getItemId() == ViewIds.menu_info) {
                    menuHelper.openItemDetails(feedItem);
                    result = true;
                } else if (item.getItemId() == ViewIds.menu_shareViaEmail) {
                    menuHelper.shareByEmail(feedItem);
                    result = true;
                } else if (item.getItemId() == ViewIds.menu_shareViaFacebook) {
                    menuHelper.shareOnFacebook(feedItem);
                    result = true;
                } else if (item.getItemId() == ViewIds.menu_shareViaTwitter) {
                    menuHelper.shareOnTwitter(feedItem);
                    result = true;
                } else if (item.getItemId() == ViewIds.menu_addToBinder) {
                    menuHelper.addToBinder(feedItem);
                    result = true;
                } else {
                    result = super.onContextItemSelected(item);
                }
            } else {
                result = super.onContextItemSelected(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error occurred while invoking menu command", e);
            Toast.makeText(this, ErrorMessages.getMessage(e), Toast.LENGTH_LONG).show();
        }

        return result;
    }

    protected @Override void onNewIntent(Intent intent) {
        // Replacing the stored intent makes later getIntent calls return this newest search
        // intent.
        setIntent(intent);
        handleSearchIntent(intent);
    }

    private void handleSearchIntent(Intent intent) {
        String filter = null;
        // Any action other than ACTION_SEARCH clears the filter.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            filter = intent.getStringExtra(SearchManager.QUERY);
        }
        showSearchResults(filter);
    }

    final void showSearchResults(String searchText) {
        feedAdapter.setSearchText(searchText);
        // After filtering, the list jumps to the first row and takes focus, but only when rows
        // exist.
        if (feedAdapter.getCount() > 0) {
            getListView().setSelection(0);
            getListView().requestFocus();
        }
        
        final View searchResultBar = findViewById(ViewIds.searchResultBar);
        final TextView searchResultText = (TextView)findViewById(ViewIds.searchResultText);
        if (searchText != null) {
            int count = feedAdapter.countItems();
            // The message uses countItems; for example, 3 matches for "news" reads: 3 results for
            // "news".
            searchResultText.setText(count + " results for \"" + searchText + "\"");
            searchResultBar.setVisibility(View.VISIBLE);
        } else {
            searchResultBar.setVisibility(View.GONE);
            searchResultText.setText("");
        }
    }

    final void refreshFeed() {
        feedAdapter.loadMore();
    }

    void updateItem(FeedItem item) {
        feedAdapter.onItemUpdated(item);
    }

    private String rssType;
    private String layout;
    private Screen adlScreen;
    RssItemActionHandler menuHelper;
    RssFeedAdapter feedAdapter;
    RssFeedViewConfig feedHelper;
    private String feedUrl;
    private String feedData;

    /**
     * Carried across searches through the APP_DATA bundle together with the other settings.
     */
    boolean viewOnly;

    private int maxRows;

    private long lastViewedTime;

    /**
     * showError and showContent toggle the same two views in opposite ways, and as view changes
     * they must run on the UI thread.
     */
    final void showError(final String errorMessage) {
        findViewById(ViewIds.content).setVisibility(View.GONE);
        View errorView = findViewById(ViewIds.error);
        final TextView errorMessageView = (TextView)findViewById(ViewIds.error_message);
        errorView.setVisibility(View.VISIBLE);
        errorMessageView.setText(errorMessage);
    }
    
    final void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }

    static final String TAG = RssFeedListActivity.class.getName();
}
