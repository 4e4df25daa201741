/*
 * Lists the nodes of one content category with sorting, search filtering and a per-node context
 * menu whose commands go to DrupalNodeActions. onCreate takes the screen, category tid and icon
 * URL from the launching intent or from search app data, then wires up the NodeListAdapter, sort
 * spinner and listeners. It fills the adapter from DrupalNodeRepository or, when that returns
 * null, starts a LoadNodesTask. Search queries arrive through handleIntent and set the adapter
 * filter. updateNode refreshes the adapter and saves the whole list back under the same tid and
 * icon URL used for loading.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.app.Dialog;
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
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ScreenLayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.json.CmsValue;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.List;

public class DrupalNodeListActivity extends AdlListActivity {
	private static final String TAG = DrupalNodeListActivity.class.getName();

	/**
	 * A label's index is the sort code passed to the adapter, so code 3 means "By Date".
	 */
	private static final String[] sortLabels = {"By Name", "Most Viewed", "Top Rated", "By Date"};
	
	private Screen screen;
	private String contentTid;
	private String contentIconUrl;
	private DrupalNodeActions actions;
	NodeListAdapter adapter;
	
	@Override
	public int getListLayoutId() {
		return LayoutIds.drupal_node_list;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle appData = null;
		
		String title = intent.getStringExtra("title");
		String adlScreen = intent.getStringExtra("adlScreen");
		this.contentTid = intent.getStringExtra("contentTid");
		this.contentIconUrl = intent.getStringExtra("contentIconUrl");
		
		// When the search system starts this activity, the app data bundle written by launchSearch
		// replaces all four values, so the results list keeps the same screen and category.
		appData = intent.getBundleExtra(SearchManager.APP_DATA);
		if (appData != null) {
			title = appData.getString("title");
			adlScreen = appData.getString("adlScreen");
			this.contentTid = appData.getString("contentTid");
			this.contentIconUrl = appData.getString("contentIconUrl");
		}
		
		if (title != null) {
			setTitle(title);
		}

		this.screen = AdlApp.getInstance().getAppletStore().getScreen(adlScreen);
		
		this.adapter = new NodeListAdapter(this, this);
		setListAdapter(adapter);
		
		// Defaults to sort code 3. A saved sortBy from a recreated activity overrides it, falling
		// back to the current value when the key is absent.
		this.adapter.setSortBy(3);
		this.actions = new DrupalNodeActions(this, this.screen);
		this.actions.setNodeChangeListener(new ActivityNodeListener(this));
		if (savedInstanceState != null) {
			this.adapter.setSortBy(savedInstanceState.getInt("sortBy", this.adapter.getSortBy()));
			this.actions.restoreState(savedInstanceState);
		}
		
		// Sets the filter from a search intent before any nodes are present. updateSearchBar runs
		// again after the stored nodes are set, so the shown count matches the loaded list.
		handleIntent(intent);

		// Setup the empty text
		TextView emptyTextView = (TextView) findViewById(android.R.id.empty);
		String label = AdlApp.getInstance().getAccount().getValue("cms.label.no_items");
		if (label == null) label = "No items";
		emptyTextView.setText(label);

		ListView lv = getListView();
		registerForContextMenu(getListView());

		lv.setOnItemClickListener(new NodeItemClickListener(this));
		
		Button reset_search = (Button) findViewById(ViewIds.resetSearchButton);
		reset_search.setOnClickListener(new DrupalNodeClickListener(this));
		
		Spinner s = (Spinner) findViewById(ViewIds.sortBy);
		ArrayAdapter sortByAdapter = new ArrayAdapter( this, android.R.layout.simple_spinner_item, sortLabels); 
		sortByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(sortByAdapter);
		s.setSelection(adapter.getSortBy());
		s.setOnItemSelectedListener(new NodeSpinnerListener(this));			
	
		showContent();
		
		DrupalNodeRepository repository = new DrupalNodeRepository(screen);
		// A null result means nothing is stored for this tid and icon URL, so the nodes are
		// fetched by a LoadNodesTask under a Loading notice. Otherwise the stored list is used
		// directly, and skipIfSingle may open the only node at once.
		List nodes = repository.loadNodeIds(contentTid, contentIconUrl);
		if (nodes != null) {
			this.adapter.setAllNodes(nodes);
			updateSearchBar();
			skipIfSingle();
		}
		else {
			LoadNodesTask task = new LoadNodesTask(screen, contentTid, contentIconUrl, false);
			showNotice(task, "Loading");
		}
		
		// Paired with the actions.onPause call in onDestroy, not with this activity's own onResume
		// and onPause.
		this.actions.onResume();
	}

	@Override
    protected void onResume() {
	    super.onResume();
	    // Redraws every row whenever the activity returns to the foreground.
	    this.adapter.notifyDataSetChanged();
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("sortBy", this.adapter.getSortBy());
		actions.saveState(outState);
	}
	
	@Override
	public boolean onSearchRequested() {
		return launchSearch(null);
	}
		
	@Override
	protected Dialog onCreateDialog(int id) {
		// DrupalNodeActions gets the first chance to build a dialog for the id; a null result
		// falls back to the base activity.
		Dialog dialog = this.actions.createDialog(id);
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		this.actions.onDialogDismissed(id, dialog);
	}

	/**
	 * Packs the same four values onCreate reads from SearchManager.APP_DATA, so the activity
	 * receiving the search can rebuild this list.
	 */
	private boolean launchSearch(String startingQuery) {
		Bundle appData = new Bundle();
		appData.putString("title", getTitle().toString());
		appData.putString("adlScreen", screen.getKey());
		appData.putString("contentTid", this.contentTid);
		appData.putString("contentIconUrl", this.contentIconUrl);
		startSearch(startingQuery, false, appData, false);
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A printable key opens search prefilled with that character, so pressing "p" starts a
		// search for "p". Other keys get default handling.
		return event.isPrintingKey() ? launchSearch(""+(char) event.getUnicodeChar()) : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.dalralia.android.common.ScreenLayoutIds.drupal_node_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == ViewIds.menu_search) {
			onSearchRequested();
		}
		else if (item.getItemId() == ViewIds.menu_refresh) {
			reload();
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.dalralia.android.common.ScreenLayoutIds.drupal_node_list_item, menu);

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// The row id from the menu info is cast to int and used as the adapter position.
		DrupalNode node = (DrupalNode) this.adapter.getItem((int) info.id);

		menu.setHeaderTitle(node.getTitle());
		// Each command's visibility is decided per node by DrupalNodeActions or by screen
		// settings.
		menu.findItem(ViewIds.menu_info).setVisible(isInfoVisible(node));
		menu.findItem(ViewIds.menu_view).setVisible(this.actions.canDownload(node));
		MenuItem feedbackMenuItem = menu.findItem(ViewIds.menu_feedback);
		feedbackMenuItem.setVisible(this.actions.hasFeedbackUrl(node));
		String feedbackButtonLabel = screen.getValue("feedback-button-label");
		if (feedbackButtonLabel != null && !feedbackButtonLabel.equals("")) {
			feedbackMenuItem.setTitle(feedbackButtonLabel);
		}
		menu.findItem(ViewIds.menu_rate).setVisible(this.actions.canOpen(node));
		
		MenuItem downloadMenu = menu.findItem(ViewIds.menu_download);
		downloadMenu.setVisible(this.actions.isDownloadable(node));
		// The same download command either views an existing download or downloads and then views,
		// and its title says which.
		if (this.actions.isDownloaded(node)) {
			downloadMenu.setTitle("View Downloaded Copy");
		}
		else {
			downloadMenu.setTitle("Download and View");
		}
		
		MenuItem deleteLocalMenu = menu.findItem(ViewIds.menu_deleteDownloaded);
		deleteLocalMenu.setVisible(this.actions.hasLocalCopy(node));
		
		MenuItem emailMenu = menu.findItem(ViewIds.menu_shareViaEmail);
		emailMenu.setVisible(this.actions.isUnrestricted(node));

		MenuItem binderMenu = menu.findItem(ViewIds.menu_addToBinder);
		binderMenu.setVisible(this.actions.canShowBinder(node));
		
		// A configured binder name replaces the default title, so "Sales Kit" gives "Add to Sales
		// Kit".
		String binderName = AdlApp.getInstance().getAppletStore().getValue("my-binder-name");
		if (binderName != null && !binderName.equals("")) {
			binderMenu.setTitle("Add to " + binderName);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled;
		
		// Any exception from a command is logged and shown as a long toast, and the item is
		// reported as unhandled.
		try {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
			DrupalNode node = (DrupalNode) this.adapter.getItem((int) info.id);
			
			if (item.getItemId() == ViewIds.menu_view) {
				this.actions.openNode(node, false);
				handled = true;
			}
			else if (item.getItemId() == ViewIds.menu_rate) {
				this.actions.rateNode(node);
				handled = true;
			}
			else if (item.getItemId() == ViewIds.menu_info) {
				this.viewNode(node);
				handled = true;
			}
			else if (item.getItemId() == ViewIds.menu_download) {
				this.actions.openNodeAndRecordView(node, false);
				handled = true;
			}
			else if (item.getItemId() == ViewIds.menu_deleteDownloaded) {
				this.actions.cancelDownload(node);
				handled = true;
			}
			else if (item.getItemId() == ViewIds.menu_shareViaEmail) {
				this.actions.shareNode(node);
				handled = true;
			}
			else if (item.getItemId() == ViewIds.menu_feedback) {
				this.actions.sendFeedback(node);
				handled = true;
			}
			else if (item.getItemId() == ViewIds.menu_addToBinder) {
				this.actions.addToBinder(node);
				handled = true;
			}
			else {
				handled = super.onContextItemSelected(item);
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "Error occurred while invoking menu command", ex);
			Toast.makeText(this, ErrorMessages.getMessage(ex), Toast.LENGTH_LONG).show();
			handled = false;
		}

		return handled;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes getIntent return the new search intent, and handleIntent reapplies its
		// query as the filter. A non-search intent clears the filter.
		setIntent(intent);
		handleIntent(intent);
	}
		
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		this.actions.onPause();  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) { 
		// Request code 1 is the one viewNode uses. A canceled result or a missing drupalNode extra
		// leaves the list unchanged.
		if (resultCode != RESULT_CANCELED) {
			// check request code
			switch(requestCode) {
			case 1:
				// replace the list entry with the node returned by the details screen
				String jsonNode = data.getStringExtra("drupalNode");
				if (jsonNode != null) {
					DrupalNode node = new DrupalNode(CmsValue.parse(jsonNode));
					this.adapter.updateNode(node);
				}

				break;
			}
		}
	}
	
	public DrupalNodeActions getActions() {
		return this.actions;
	}
	
	protected boolean isInfoVisible(DrupalNode node) {
		String hideInfo = this.screen.getValue("hide-show-info");
		return hideInfo == null || !hideInfo.equals("1");
	}
	
	protected void viewNode(DrupalNode node) {
		Intent intent = new Intent(this, ViewDrupalNodeActivity.class);
		// The node travels as the JSON of toValue, and ViewDrupalNodeActivity parses it back
		// through DrupalNode's CmsValue constructor.
		intent.putExtra("drupalNode", node.toValue().toJson());
		startActivityForResult(intent, 1);
	}
	
	private void handleIntent(Intent intent) {
		String filter = null;
		
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			filter = intent.getStringExtra(SearchManager.QUERY);			
		}
		
		filterList(filter);
	}

	void filterList(String filter) {
		this.adapter.setFilter(filter);
		this.updateSearchBar();
	}
	
	final void updateSearchBar() {
		View searchResultsView = findViewById(ViewIds.searchResultBar);
		TextView searchResults = (TextView) findViewById(ViewIds.searchResultText);

		// For the filter "pump" with 4 rows the bar reads 4 results for "pump", the count being
		// whatever the list adapter reports. A null filter hides the bar and clears its text.
		if (this.adapter.getFilter() != null) {
			searchResults.setText(getListAdapter().getCount() + " results for \"" + this.adapter.getFilter() + "\"");
			searchResultsView.setVisibility(View.VISIBLE);
		}
		else {
			searchResultsView.setVisibility(View.GONE);
			searchResults.setText("");
		}
	}
	
	private void reload() {
		showContent();
		
		// Unlike the first load in onCreate, this always starts a LoadNodesTask and skips the
		// stored list. The last argument is true here and false there.
		LoadNodesTask task = new LoadNodesTask(this.screen, this.contentTid, this.contentIconUrl, true);
		showNotice(task, "Loading");
	}
	
	void updateNode(DrupalNode node) {
		this.adapter.updateNode(node);
		DrupalNodeRepository repository = new DrupalNodeRepository(this.screen);
		// Saves the adapter's complete node list, not just the changed node, under the tid and
		// icon URL that loadNodeIds reads in onCreate.
		repository.saveNodes(this.contentTid, this.contentIconUrl, this.adapter.getAllNodes());
	}
	
	final void skipIfSingle() {
		String skip = this.screen.getValue("skip-list-for-single-item");
		// Acts only when the screen sets skip-list-for-single-item to "1" and the adapter holds
		// exactly one row. openNode is then called with true, where the context menu's view
		// command passes false.
		if (skip != null && skip.equals("1") && this.adapter.getCount() == 1) {
			DrupalNode node = (DrupalNode) this.adapter.getItem(0);
			this.actions.openNode(node, true);
		}
	}
	
	final void showError(String error) {
		View content = findViewById(ViewIds.content);
		View errorview = findViewById(ViewIds.error);
		TextView errorMessage = (TextView) findViewById(ViewIds.error_message);
		
		// showError and showContent set the content and error views to opposite visibilities, so
		// one of them is shown at a time.
		content.setVisibility(View.GONE);
		errorview.setVisibility(View.VISIBLE);
		errorMessage.setText(error);
	}
	
	private void showContent() {
		View content = findViewById(ViewIds.content);
		View errorview = findViewById(ViewIds.error);
		
		content.setVisibility(View.VISIBLE);
		errorview.setVisibility(View.GONE);
	}

}
