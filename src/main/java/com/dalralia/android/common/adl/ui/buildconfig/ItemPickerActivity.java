package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.ui.view.SegmentedControlButton;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to pick an item for a container from a gallery,
 * optionally filtered by required tags.
 */
public class ItemPickerActivity extends AdlActivity {

    // State
    private BuildConfig config;
	private String parentContainerPath;
    private ContainerSelection controller;
    private PrepromptInfo itemSource; // Contains set of items.
    /**
     * Null when the intent carries no "requiredTags" extra, which means no tag filter is applied.
     */
    private List requiredTags;
    
    // Views
    private TextView titleView;
    /**
     * Created in bindConfig, so it stays null until the config has loaded.
     */
    ItemPickerAdapter adapter;		// Adapter used for the gallery.

    // Gallery control.
    Gallery gallery;

    // Buttons at the bottom.
    private Button specsButton;
    /**
     * The specs and cheat sheet buttons are shown or hidden per selected item by
     * updateWeblinkButtons.
     */
    private Button cheatSheetButton;

    @Override
    public int getLayoutId() {
        return LayoutIds.container_item_picker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String configXml = intent.getStringExtra("configXml");
        parentContainerPath = intent.getStringExtra("parentContainerPath");
        String requiredTagsFilter = intent.getStringExtra("requiredTags");
        if (requiredTagsFilter != null) {
        	// The comma-separated tags are split into a list; a non-null list also turns off the
        	// segmented control in bindConfig.
        	requiredTags = StringUtils.split(requiredTagsFilter, ',', true);
        }
        
        setTitle(title);
        try {
            // First try the already loaded config.
            config = BuildConfig.load(configXml, false);
            if (config == null) {
                // Otherwise load in the background.
                showNotice(new ItemPickerLoadTask(configXml), "Loading");
            } else {
            	// Config is already loaded - bind directly.
                bindConfig(config);
            }
        } catch (Exception e) {
            // Any failure while loading the config replaces the content with the error view.
            showError(ErrorMessages.getMessage(e));
        }
    }

    /**
     * Builds the controller, item source and adapter, then shows either the gallery content or the
     * empty view depending on how many items pass the tag filter.
     */
    void bindConfig(BuildConfig config) {
        this.config = config;
        
        controller = new ContainerSelection(config, parentContainerPath);
        itemSource = new PrepromptInfo(controller.getAllowedItems());

        adapter = new ItemPickerAdapter(this, itemSource.getOtherItems());
        // Filtering happens before the count check below, so an item source with items can still
        // end up showing the empty view.
        adapter.updateItems(requiredTags);

        
        View content = findViewById(ViewIds.content);
        View empty = findViewById(ViewIds.empty);
        if (adapter.getCount() > 0) {
            content.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);

            // Only setup the segmented control if it's on and no filter is present.
            if (requiredTags == null && itemSource.getPrepromptValue().equals("2")) {
                setupSegmentedControl();
            }

            // Setup rest of items.
            titleView = (TextView) findViewById(ViewIds.title);
            setupGallery();
            setupButtons();
        } else {
            content.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    /** Setup the segmented control for filtering. */
    private void setupSegmentedControl() {
        // Only the first choice list supplies the segment labels and tag values.
        ValuePairList popups = (ValuePairList) itemSource.getChoices().get(0);

        RadioGroup group = (RadioGroup) findViewById(ViewIds.segmentedButtonGroup);
        group.setVisibility(View.VISIBLE);

        // Add choice for all
        addSegmentButton(group, "All", new ArrayList(), 1);  // Match none, aka all.

        // Add remaining choices
        for (int i=0; i<popups.getCount(); i++) {
            String label = popups.getKey(i);

            // Keep the button small by using the first word of the label
            int pos = label.indexOf(' ');
            // pos > 0 keeps a label that starts with a space whole. For example, "Blade Server"
            // becomes "Blade".
            if (pos > 0) {
                label = label.substring(0, pos);
            }

            List tags = new ArrayList();
            // Each segment filters on two tags: the power or item tag from the spec root, plus the
            // popup's value.
            if (controller.isPowerSelection()) {
                tags.add(config.getSpecRoot().getPropertyOrDefault("POWER_TAG", "PM"));
            } else {
                tags.add(config.getSpecRoot().getPropertyOrDefault("ITEM_TAG", "LineCard"));
            }
            tags.add(popups.getValue(i));

            // Ids start at 2 because id 1 belongs to the All segment. For example, popup 0 gets id
            // 2 and popup 3 gets id 5.
            addSegmentButton(group, label, tags, i+2);  // Offset by 2 for All button.
        }
        
        // Checking by id relies on the All button having been given id 1 above.
        group.check(1);  // Check All by default.
    }

    /** Add an individual segment button. */
    private void addSegmentButton(RadioGroup group, String text, List requiredTags, int id) {
        SegmentedControlButton button = new SegmentedControlButton(this);
        button.setText(text);
        button.setId(id);

        // Dynamic padding to make a bit more room for text.
        final int paddingTop    = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics())  + 0.5f);
        final int paddingLeft   = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()) + 0.5f);
        final int paddingRight  = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()) + 0.5f);
        final int paddingBottom = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()) + 0.5f);
        button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Each segment's listener keeps that segment's own tag list for refiltering.
        button.setOnCheckedChangeListener(new ItemPickerCheckedListener(this, requiredTags));

        button.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
        group.addView(button);
    }

    private void setupGallery() {
        gallery = (Gallery) findViewById(ViewIds.gallery);
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(new ItemPickerItemClickListener(this));
        // setCallbackDuringFling(true) makes selection callbacks fire during a fling as well, so
        // the title and buttons keep up.
        gallery.setCallbackDuringFling(true);  // Allow scrolling to update selection while a fling is in progress.

        // Setup listener for this gallery
        gallery.setOnItemSelectedListener(new ItemPickerSelectionListener(this));

        if (adapter.getCount() > 0) {
            // Start by selecting first item.
            gallery.setSelection(0);
        } else {
            // This branch is never reached from bindConfig, which only calls setupGallery when the
            // count is positive.
            updateWeblinkButtons(null);
        }

        // Runs after the default selection of 0, so a matching current item overrides it. If the
        // current item was filtered out, the first item stays selected.
        if (controller.hasItems() ) {
            // Auto-select current item if one is specified.
            String selectedId = controller.getSelectedItem().getId();
            for (int i=0; i<adapter.getCount(); i++) {
                Item nextItem = (Item) adapter.getItem(i);
                if (nextItem.getId().equals(selectedId)) {
                    gallery.setSelection(i);
                    break;
                }
            }
        }
    }

    // The add, specs and cheat sheet buttons.
    private void setupButtons() {
        Button addButton = (Button) findViewById(ViewIds.selectButton);
        addButton.setText(config.getSpecRoot().getPropertyOrDefault("ADD_CONFIG_BUTTON", "Add to Config"));
        addButton.setOnClickListener(new ItemPickerDetailClickListener(this));

        specsButton = (Button) findViewById(ViewIds.weblinkButton);
        specsButton.setText(config.getSpecRoot().getPropertyOrDefault("VIEW_WEBLINK_BUTTON", "View Specs"));
        specsButton.setOnClickListener(new ItemPickerAddClickListener(this));

        cheatSheetButton = (Button) findViewById(ViewIds.weblink2Button);
        cheatSheetButton.setText(config.getSpecRoot().getPropertyOrDefault("VIEW_WEBLINK2_BUTTON", "View CheatSheet"));
        cheatSheetButton.setOnClickListener(new ItemPickerRemoveClickListener(this));
    }

    // Updates the title and visibility of buttons for a given item.
    void updateWeblinkButtons(Item item) {
       // Each button is visible only when the item has the matching weblink property.
       boolean showSpecs = false;
       boolean showCheatSheet = false;
       if (item != null) {
            titleView.setText(item.getName());
            if (item.getProperty("weblink") != null) showSpecs = true;
            if (item.getProperty("weblink2") != null) showCheatSheet = true;
       } else {
           titleView.setText("");
       }

       specsButton.setVisibility(showSpecs? View.VISIBLE : View.GONE);
       cheatSheetButton.setVisibility(showCheatSheet? View.VISIBLE : View.GONE);
    }

    /** Selects the item and return to parent activity. */
    void returnItem(Item item) {
        // A failed dependency check keeps the activity open and shows the reason in a toast
        // instead of returning a result.
        try {
			controller.checkValueDependency(item);

            Intent intent = new Intent();
            intent.putExtra("itemId", item.getId());
            setResult(RESULT_OK, intent);
            finish();

        } catch (ConfigException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    final void openWeblink(Item item) {
        AdlApp.getInstance().getViewController().openUrl(this, item.getProperty("weblink"), item.getName());
    }

    final void openWeblink2(Item item) {
        AdlApp.getInstance().getViewController().openUrl(this, item.getProperty("weblink2"), item.getName());
    }

    // Show an error message instead of the rest of the content.
    void showError(String error) {
       // Hide normal content
       findViewById(ViewIds.content).setVisibility(View.GONE);

        // Show error view
       View errorView = findViewById(ViewIds.error);
       TextView errorMessageView = (TextView) findViewById(ViewIds.error_message);
       errorView.setVisibility(View.VISIBLE);
       errorMessageView.setText(error);
    }

    // Hides an error message.
    final void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }
}
