/*
 * Edits one configured item, found by a path inside a build configuration passed in as XML, and
 * returns the updated XML. onCreate loads the config, and loadConfig then resolves the config item
 * by path and its spec item by id, builds a BuildConfigItemView and binds the buttons. When the
 * item view's picker returns under request code 1, the new XML is parsed as a Spec and accepted
 * only if the same path still holds an item with the same id. save and deleteItem both return the
 * config XML with RESULT_OK and finish.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.config.SpecParser;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.Iterator;

/**
 * The user interface for editing a single configured item. The item can be
 * saved or deleted, and its web links can be opened.
 */
public class EditTextItemActivity extends AdlActivity {
	/**
	 * The loaded build configuration.
	 */
	private BuildConfig config;
	/**
	 * The spec item that is being edited.
	 */
	private Item specItem;
	/**
	 * The config item that is being edited.
	 */
	private Item configItem;
	/**
	 * Built in buildItemView; onActivityResult and save use it, so both expect loadConfig to have
	 * completed.
	 */
	private BuildConfigItemView itemView;
	/**
	 * The path of the item inside the config document; loadConfig resolves it after every load.
	 */
	private String itemPath;
	private String title;
	private boolean editable;

	private static final String TAG = EditTextItemActivity.class.getName();

	@Override
	public int getLayoutId() {
		return LayoutIds.build_config_edit_text_item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		// Editing is allowed unless the intent sets "editable" to false.
		editable = intent.getBooleanExtra("editable", true);
		String configXml = intent.getStringExtra("configXml");
		itemPath = intent.getStringExtra("itemPath");

		String lastXml;
		// After recreation, XML saved under "configXml" is preferred, and the intent XML is the
		// fallback.
		if (savedInstanceState != null) {
			lastXml = savedInstanceState.getString("configXml");
			if (lastXml == null) {
				lastXml = configXml;
			}
		} else {
			lastXml = configXml;
		}

		if (title != null) {
			setTitle(title);
		}

		/*
		 * Try to load the config directly.
		 */
		try {
			// A null result means the config is loaded by EditTextItemLoadTask behind a notice.
			config = BuildConfig.load(lastXml, false);
			if (config == null) {
				/*
				 * Otherwise load it while showing a 'loading' notice.
				 */
				showNotice(new EditTextItemLoadTask(lastXml), "Loading");
			} else {
				loadConfig(config);
			}
		} catch (Exception e) {
			// Covers the IllegalArgumentException that loadConfig throws for a missing item, so a
			// bad path shows the error layout instead of a form.
			showError(ErrorMessages.getMessage(e));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 1:
				// Returning from change this item
				String lastXml = data.getStringExtra("configXml");

				try {
					// The returned XML is accepted only if its item at the old path has the spec
					// item's id. For example, if the path now resolves to id "X" while specItem is
					// "Y", the exception is caught below, a toast is shown and the old config is
					// kept.
					Spec newConfig = (Spec) SpecParser.parse(lastXml);
					Item newItem = (Item)newConfig.resolve(configItem.getPath());
					if (newItem == null || !newItem.getId().equals(specItem.getId())) {
						throw new IllegalArgumentException("New configuration is incompatible with the old configuration.");
					}
					// configItem is moved to the new object so that later saves and deletes act on
					// the replaced document.
					config.replaceConfig(newConfig);
					configItem = newItem;
				} catch (Exception e) {
					Log.e(TAG, "Error parsing configuration", e);
					Toast.makeText(this, ErrorMessages.getMessage(e),
							0).show();
					break;
				}
				/*
				 * Refresh the item view with the current config document.
				 */
				itemView.setConfig(config.getConfigDocument());
				break;
			}
		}
	}

	/**
	 * Throws IllegalArgumentException when the path or the spec id does not resolve; the caller is
	 * expected to catch this.
	 */
	void loadConfig(BuildConfig config) {
		this.config = config;
		/*
		 * Find item
		 */
		configItem = (Item)config.getConfigDocument().resolve(itemPath);
		if (configItem == null) {
			throw new IllegalArgumentException("Item not found in config: " +
					itemPath);
		}
		// The spec item is found by the config item's id in the shared spec, and its name and link
		// properties drive the UI.
		specItem = config.getSharedSpec().getItem(configItem.getId());
		if (specItem == null) {
			throw new IllegalArgumentException("Item not found in spec: " +
					configItem.getId());
		}
		if (title == null) {
			setTitle(specItem.getName());
		}
		buildItemView();
		bindButtons();
	}


	private void buildItemView() {
		itemView = new BuildConfigItemView(this, config,
				specItem, configItem, editable);
		// The picker results come back as request code 1 to onActivityResult.
		itemView.startPicker(this, 1);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				// Fill the width, wrap the height
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		ViewGroup layout = (ViewGroup) findViewById(ViewIds.item);
		// Clearing first keeps a second call from stacking views.
		layout.removeAllViews();
		layout.addView(itemView, params);

	}

	private void bindButtons() {
		Button saveButton = (Button)findViewById(ViewIds.saveButton);
		// Save and delete are hidden when editing is off; the web links stay available.
		saveButton.setVisibility(editable ? View.VISIBLE : View.GONE);
		saveButton.setOnClickListener(new EditTextItemSaveListener(EditTextItemActivity.this));
		Button delete = (Button)findViewById(ViewIds.deleteButton);
		delete.setVisibility(editable ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new EditTextItemDeleteListener(EditTextItemActivity.this));
		Button weblink = (Button)findViewById(ViewIds.weblinkButton);
		// Labels come from spec root properties, with defaults when they are not set.
		weblink.setText(config.getSpecRoot().getPropertyOrDefault("VIEW_WEBLINK_BUTTON", "View Specs"));
		weblink.setVisibility(specItem.getProperty("weblink") != null ?
				View.VISIBLE : View.GONE);
		weblink.setOnClickListener(new EditTextItemWeblinkListener(EditTextItemActivity.this));
		Button weblink2 = (Button)findViewById(ViewIds.weblink2Button);
		weblink2.setText(config.getSpecRoot().getPropertyOrDefault("VIEW_WEBLINK2_BUTTON", "View CheatSheet"));
		weblink2.setVisibility(specItem.getProperty("weblink2") != null ?
				View.VISIBLE : View.GONE);
		weblink2.setOnClickListener(new EditTextItemWeblink2Listener(EditTextItemActivity.this));
	}

	final void save() {
		// Nothing is saved unless the item view is valid.
		if (itemView.isValid()) {
			// Containers are refreshed before serializing, so sub items are included in the
			// returned XML.
			itemView.refreshContainers();
			// List the sub items when the spec item has containers
			if (specItem.getContainers().size() > 0) {
				Toast.makeText(this,
						buildSubItemsMessage(),
						Toast.LENGTH_SHORT).show();
			}
			/*
			 * Return the updated config and finish
			 */
			Intent data = new Intent();
			data.putExtra("configXml", config.toXmlString());
			setResult(RESULT_OK, data);
			finish();

		}
	}

	final void deleteItem() {
		/*
		 * Remove item
		 */
		configItem.getParentContainer().removeItem(configItem.getId());

		/*
		 * And finish
		 */
		Intent data = new Intent();
		data.putExtra("configXml", config.toXmlString());
		setResult(RESULT_OK, data);
		finish();
	}

	final void openWeblink() {
		AdlApp.getInstance().getViewController().openUrl(this,
				specItem.getProperty("weblink"), specItem.getName());
	}
	final void openWeblink2() {
		AdlApp.getInstance().getViewController().openUrl(this,
				specItem.getProperty("weblink2"), specItem.getName());
	}

	/*
	 * Helper methods
	 */
	private String buildSubItemsMessage() {
		// Builds a header line, then one line per sub item across all of the item's containers.
		// For example, a sub item named "Fan" with quantity 2 gives "* Fan [2]".
		StringBuffer sb = new StringBuffer();
		sb.append("Added following sub items for ").append(specItem.getName())
		.append("\n");
		for (Iterator iter = configItem.getContainers().iterator(); iter
				.hasNext();) {
			Container container = (Container) iter.next();
			for (Iterator iter2 = container.getItems().iterator(); iter2
					.hasNext();) {
				Item subItem = (Item) iter2.next();
				Item subSpecItem = config.getSharedSpec()
				.getItem(subItem.getId());
				sb.append("* ").append(subSpecItem.getName()).append(" [")
				.append(subItem.getQuantity()).append("]\n");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Swaps the content for the error layout; showContent reverses this.
	 */
	final void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View errorLayout = findViewById(ViewIds.error);
		TextView errorTextView = (TextView)findViewById(ViewIds.error_message);
		errorLayout.setVisibility(View.VISIBLE);
		errorTextView.setText(message);
	}

	final void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}
}
