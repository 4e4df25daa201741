/*
 * Shows the single selected item of one container inside a build configuration passed in as XML,
 * lets the user change, save or delete it, and hands the updated XML back to the caller. onCreate
 * loads the config, directly or through a loading task, and showConfig then builds a
 * ContainerSelection for the container path, binds the buttons and renders the item; if no item
 * view results, the item picker opens at once. Sub-activities report back through
 * onActivityResult: codes 1 and 3 replace the config in place from the returned XML, and code 2
 * adds a picked item. saveAndFinish, startItemPicker, openWeblink, openWeblink2 and deleteItem all
 * read config and configHelper, so they depend on showConfig having run.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.config.ConfigCopier;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.ui.image.ImageLoader;
import com.dalralia.android.common.util.ErrorMessages;

/**
 * The user interface for the item selected inside a container. The item can be
 * changed, saved or deleted. When the container has no item, a picker for the
 * container's allowed items is started.
 */
public class EditContainerActivity extends AdlActivity {
	/**
	 * A helper for modifying a particular container.
	 */
	private ContainerSelection configHelper;
	/**
	 * Replaced in place when a sub-editor returns, rather than reloaded, so the configHelper built
	 * from this same object stays bound to it.
	 */
	private BuildConfig config;
	/**
	 * Null whenever nothing is shown; showConfig uses that null to decide whether to open the item
	 * picker.
	 */
	private ProductConfigLayout itemView;
	private String containerPath;
	/**
	 * When the intent gives no title, showConfig uses the spec container's name instead.
	 */
	private String title;
	/**
	 * Defaults to true when the intent has no extra; it controls whether the save, select and
	 * delete buttons are shown.
	 */
	private boolean editable;

	private FrameLayout container;
	private TextView titleView;
	/**
	 * These are looked up in bindButtons, and refreshItemView sets their visibility, so
	 * bindButtons must run before the first refresh.
	 */
	private Button saveButton, selectButton, weblinkButton, weblink2Button, deleteButton;

	private static final String TAG = EditContainerActivity.class.getName();

	@Override
	public int getLayoutId() {
		return LayoutIds.edit_container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		String configXml = intent.getStringExtra("configXml");
		containerPath = intent.getStringExtra("containerPath");
		// A missing "editable" extra means the item can be edited.
		editable = intent.getBooleanExtra("editable", true);

		String lastXml;
		// After recreation the XML saved in onSaveInstanceState holds the edits made so far, so it
		// is preferred; the intent XML is used only when nothing was saved.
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
			// When load returns null, the config is loaded by EditContainerLoadTask while a notice
			// is shown, and config stays null until then.
			this.config = BuildConfig.load(lastXml, false);
			if (config == null) {
				/* 
				 * Otherwise load it while showing a 'loading' notice.
				 */
				showNotice(new EditContainerLoadTask(lastXml), "Loading");
			} else {
				showConfig(config);
			}
		} catch (Exception e) {
			// Any exception from loading or from showConfig hides the content and shows the
			// message in the error layout.
			showError(ErrorMessages.getMessage(e));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// While a deferred load is still running config is null, so nothing is saved and
		// recreation falls back to the intent XML.
		if (config != null) {
			outState.putCharSequence("configXml", config.toXmlString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results leave the config as it is; data is only read for other result codes.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// Code 3, the text item editor opened after a prompted pick, falls through into code 1
			// because both return the full config XML.
			case 3:
				// Returning from edit text item
			case 1:
				// Returning from changing the item
				/*
				 * Do not refresh config, reuse configHelper
				 */
				String lastXml = data.getStringExtra("configXml");
				try {
					/*
					 * Replace the values of the loaded config in place
					 */
					config.replaceConfigFromXml(lastXml);
				} catch (Exception e) {
					// On a parse failure a toast is shown and the view refresh is skipped.
					Log.e(TAG, "Error parsing configuration", e);
					Toast.makeText(this, ErrorMessages.getMessage(e),
							0).show();
					break;
				}
				/*
				 * Refresh the item view with the current config document.
				 */
				if (itemView != null) {
					itemView.setConfig(config.getConfigDocument());
				}
				break;
			case 2:
				/*
				 * Returning from the item picker; add the picked item unless
				 * it is already the selected one.
				 */
				String itemId = data.getStringExtra("itemId");
				// The pick is applied when the container is empty or the picked id differs from
				// the selection. For example, with "A" selected, a return of "A" changes nothing,
				// while "B" is copied from the shared spec and added.
				if (! configHelper.hasItems() || ! configHelper.getSelectedItem().getId().equals(itemId)) {
					Item specItem = config.getSharedSpec().getItem(itemId);
					Item configItem = ConfigCopier.copyItem(specItem);
					configHelper.addItem(configItem);
					// Item attributes are applied after the add, and then the view is rebuilt to
					// show the new selection.
					configHelper.applyItemAttributes();
					refreshItemView();
					String prompt = specItem.getProperty("prompt");
					// A spec "prompt" property of "1" opens the text editor for the new item at
					// once, under request code 3.
					if (prompt != null && prompt.equals("1")) {
						/*
						 * Present edit field directly
						 */
						Intent intent = new Intent(this, EditTextItemActivity.class);
						intent.putExtra("title", specItem.getName());
						intent.putExtra("configXml", config.toXmlString());
						intent.putExtra("itemPath", configItem.getPath());
						intent.putExtra("editable", true);
						startActivityForResult(intent, 3);
					}
				}
				break;
			}
		}
	}

	/**
	 * Sets up every piece of state that depends on the loaded config: the container helper, the
	 * title fallback, the buttons and the item view.
	 */
	void showConfig(BuildConfig config) {
		this.config = config;
		configHelper = new ContainerSelection(config, containerPath);
		if (title == null) {
			setTitle(configHelper.getSpecContainer().getName());
		}
		// Buttons, container and title view must all exist before refreshItemView, which writes to
		// each of them.
		bindButtons();
		container = (FrameLayout)findViewById(ViewIds.container);
		titleView = (TextView)findViewById(ViewIds.itemTitle);

		refreshItemView();

		/*
		 * Without a shown item, start the item picker.
		 */
		if (itemView == null) {
			// An empty container, or one whose spec has no bounds, leads straight to choosing an
			// item.
			startItemPicker();
		}
	}

	private void refreshItemView() {
		// Clear existing view
		container.removeAllViews();
		itemView = null;

		// Bounds come from the spec container's "ipadxywh" property on large screens and
		// "iphonexywh" otherwise; a null result from parseRect leads to the empty view.
		Rect boundRect = ConfigHelper.parseRect(configHelper.getSpecContainer().getProperty(ImageLoader.isLargeScreen(this) ? "ipadxywh" : "iphonexywh"));
		// If no rect, show empty view
		if (boundRect != null && configHelper.hasItems()) {
			Item configItem = configHelper.getSelectedItem();
			Item specItem = config.getSharedSpec().getItem(configItem.getId());

			itemView = new ProductConfigLayout(this, config,
					specItem,
					configItem, boundRect, 
					editable, true, false, false);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER
			);
			itemView.setLayoutParams(params);
			// The item view's own picker uses request code 1, so its result is handled by case 1
			// of onActivityResult.
			itemView.startPicker(this, 1);

			container.addView(itemView);

			titleView.setText(specItem.getName());
			// In edit mode an item can be saved, changed with the select button relabelled
			// "Change", or deleted.
			if (editable){
				saveButton.setVisibility(View.VISIBLE);
				selectButton.setText("Change");
				selectButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				saveButton.setVisibility(View.GONE);
				selectButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
			}
			// Each web link button shows only when the spec item defines that link property.
			weblinkButton.setVisibility(specItem.getProperty("weblink") != null ?
					View.VISIBLE : View.GONE);
			weblink2Button.setVisibility(specItem.getProperty("weblink2") != null ?
					View.VISIBLE : View.GONE);
		} else {
			// Empty state: in edit mode the select button reads "Add", and every other action is
			// hidden because there is no item to act on.
			titleView.setText("* empty *");
			if (editable) {
				selectButton.setText("Add");
				selectButton.setVisibility(View.VISIBLE);
			} else {
				selectButton.setVisibility(View.GONE);
			}
			saveButton.setVisibility(View.GONE);
			weblinkButton.setVisibility(View.GONE);
			weblink2Button.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}
	}

	private void bindButtons() {
		saveButton = (Button)findViewById(ViewIds.saveButton);
		saveButton.setOnClickListener(new EditContainerSaveListener(EditContainerActivity.this));
		selectButton = (Button)findViewById(ViewIds.selectButton);
		selectButton.setOnClickListener(new EditContainerSelectListener(EditContainerActivity.this));
		weblinkButton = (Button)findViewById(ViewIds.weblinkButton);
		// Button labels come from spec root properties, with fixed defaults when they are not set.
		weblinkButton.setText(config.getSpecRoot().getPropertyOrDefault("VIEW_WEBLINK_BUTTON", "View Specs"));
		weblinkButton.setOnClickListener(new EditContainerWeblinkListener(EditContainerActivity.this));
		weblink2Button = (Button)findViewById(ViewIds.weblink2Button);
		weblink2Button.setText(config.getSpecRoot().getPropertyOrDefault("VIEW_WEBLINK2_BUTTON", "View CheatSheet"));
		weblink2Button.setOnClickListener(new EditContainerWeblink2Listener(EditContainerActivity.this));
		deleteButton = (Button)findViewById(ViewIds.deleteButton);
		deleteButton.setOnClickListener(new EditContainerDeleteListener(EditContainerActivity.this));
	}

	final void saveAndFinish() {
		Intent data = new Intent();
		// The whole config is returned, not just this container, so the caller can replace its own
		// copy.
		data.putExtra("configXml", config.toXmlString());
		setResult(RESULT_OK, data);
		finish();
	}

	final void startItemPicker() {
		// Start the picker with the list of allowed items
		PrepromptInfo info = new PrepromptInfo(configHelper.getAllowedItems());
		// A preprompt value of "1" goes through ItemFilterActivity first with graphical viewing,
		// and otherwise ItemPickerActivity is used. Both use request code 2, so the result lands
		// in the same branch.
		if (info.getPrepromptValue().equals("1")) {
			Intent intent = new Intent(this, ItemFilterActivity.class);
			intent.putExtra("title", configHelper.getSpecContainer().getName());
			intent.putExtra("configXml", config.toXmlString());
			intent.putExtra("parentContainerPath", configHelper.getContainer().getPath());
			intent.putExtra("viewGraphically", true);
			startActivityForResult(intent, 2);
		} else {
			Intent intent = new Intent(this, ItemPickerActivity.class);
			intent.putExtra("title", configHelper.getSpecContainer().getName());
			intent.putExtra("configXml", config.toXmlString());
			intent.putExtra("parentContainerPath", configHelper.getContainer().getPath());
			startActivityForResult(intent, 2);
		}
	}

	final void openWeblink() {
		// The web link buttons are visible only while an item is shown, so there is a selected
		// item to read here.
		Item configItem = configHelper.getSelectedItem();
		Item specItem = config.getSharedSpec().getItem(configItem.getId());
		AdlApp.getInstance().getViewController().openUrl(this,
				specItem.getProperty("weblink"), specItem.getName());
	}

	final void openWeblink2() {
		Item configItem = configHelper.getSelectedItem();
		Item specItem = config.getSharedSpec().getItem(configItem.getId());
		AdlApp.getInstance().getViewController().openUrl(this,
				specItem.getProperty("weblink2"), specItem.getName());
	}

	final void deleteItem() {
		// All items of the container are cleared, not just the selected one, before the XML is
		// returned.
		configHelper.clearItems();

		Intent data = new Intent();
		data.putExtra("configXml", config.toXmlString());
		setResult(RESULT_OK, data);
		finish();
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
