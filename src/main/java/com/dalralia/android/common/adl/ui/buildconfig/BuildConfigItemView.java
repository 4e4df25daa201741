/*
 * Shows one configured item: a quantity row and one ConfigItemView per container of the spec item.
 * The constructor inflates the layout, bounds the quantity and builds the container views;
 * startPicker then wires each container view to a ContainerEditLauncher, which opens editor
 * activities. When an editor returns, setConfig swaps in the edited document and refreshes every
 * container view. Quantity edits go straight into configItem through QuantityTextWatcher, and
 * isValid checks them against maxQuantity before validating every container.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.util.List;

/**
 * View for displaying configurable items.
 */
public class BuildConfigItemView extends FrameLayout {

    /**
     * Shared with ContainerEditLauncher, which serialises it into the editor intents; setConfig
     * replaces its document.
     */
    protected BuildConfig config;
    protected boolean editable;

    // The spec item and the matching item of the configuration.
    protected Item topItem;
    /**
     * Points into the current config document; setConfig repoints it after a swap, and
     * QuantityTextWatcher writes quantities into it.
     */
    protected Item configItem;

    protected EditText quantityEdit;
    protected LinearLayout containerLayout;

    /**
     * Highest quantity this item may take; Integer.MAX_VALUE when the spec item has no parent
     * container.
     */
    protected int maxQuantity;

    /**
     * Create a view for the ConfigItem. If editable is false, then the view
     * shows the data read-only.
     */
    public BuildConfigItemView(Context context, BuildConfig config, Item topItem, Item configItem, boolean editable) {
        super(context);

        this.config = config;
        this.topItem = topItem;
        this.configItem = configItem;
        this.editable = editable;

        // Room left in the container plus this item's own quantity, since the container total
        // already counts it: maxItems 10, total 7 and own quantity 3 give 10 - 7 + 3 = 6.
        if (topItem.getParentContainer() != null) {
            this.maxQuantity = topItem.getParentContainer().getMaxItems()
            - configItem.getParentContainer().getTotalItemQuantity()
            + configItem.getQuantity();
        } else {
            this.maxQuantity = Integer.MAX_VALUE;
        }

        FrameLayout.LayoutParams params;

        LayoutInflater inflator = LayoutInflater.from(context);
        // Inflated unattached and then added with explicit params, so it fills the width and wraps
        // its height.
        View editView =
            inflator.inflate(LayoutIds.build_config_text_item, this, false);
        params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                                              LayoutParams.WRAP_CONTENT);
        addView(editView, params);

        View quantityRow = this.findViewById(ViewIds.quantityRow);
        // The row is hidden when at most one unit fits, since there is nothing to choose.
        quantityRow.setVisibility((maxQuantity > 1) ? View.VISIBLE : View.GONE);

        quantityEdit = (EditText)this.findViewById(ViewIds.quantity);
        quantityEdit.setText("" + configItem.getQuantity());
        // The editable field and the read-only text start with the same value; editable decides
        // which of the two is visible.
        quantityEdit.setVisibility(editable ? View.VISIBLE : View.GONE);
        quantityEdit.addTextChangedListener(new QuantityTextWatcher(this));

        TextView quantityText = (TextView)this.findViewById(ViewIds.quantityText);
        quantityText.setText("" + configItem.getQuantity());
        quantityText.setVisibility(editable ? View.GONE : View.VISIBLE);

        containerLayout = (LinearLayout)findViewById(ViewIds.containers);

        // Runs after containerLayout is found, since it adds the container views to it.
        isConfigLoaded();
    }

    /**
     * Must run after construction so the container views exist; results of the launched editors
     * come back to owner under requestCode.
     */
    public void startPicker(final Activity owner, final int requestCode) {
        // Set a callback for all of the child container views.
        ContainerEditLauncher containerEditLauncher = new ContainerEditLauncher(this, owner, requestCode);

        for (int i = 0; i < containerLayout.getChildCount(); ++i) {
            ((ConfigItemView)this.containerLayout.getChildAt(i)).setListener(containerEditLauncher);
        }
    }

    public void setConfig(Spec newConfig) {
        // Locate the new items corresponding to the old ones,
        // to make sure they match.
        Item newConfigItem = (Item)newConfig.resolve(configItem.getPath());
        // The new document must hold an item with the spec item's id at the old path; the check
        // runs before anything is replaced, so a mismatch leaves the view and config unchanged.
        if ((newConfigItem == null) || (!newConfigItem.getId().equals(topItem.getId()))) {
            throw new IllegalArgumentException("New configuration is incompatible with the old configuration.");
        }

        config.replaceConfig(newConfig);

        configItem = newConfigItem;

        // Each container view rereads its data from the new document.
        for (int i = 0; i < containerLayout.getChildCount(); i++) {
            ((ConfigItemView)containerLayout.getChildAt(i)).updateFromConfig(newConfig);
        }
    }

    /**
     * Returns true if both the quantity and all containers are valid.
     */
    public boolean isValid() {
        // Short-circuits: when the quantity check fails, containers are not validated and no focus
        // moves.
        return (checkQuantity() && hasPowerItems());
    }

    /**
     * Validates every container view and focuses the first invalid one.
     */
    public boolean hasPowerItems() {
        boolean gotPower = true;
        boolean queued = false;

        // Every view is validated even after a failure, but focus goes to the first failing one
        // only; queued records that focus was already given.
        for (int i = 0; i < containerLayout.getChildCount(); ++i) {
            ConfigItemView ciview = (ConfigItemView)containerLayout.getChildAt(i);

            if (!ciview.validateConfig()) {
                if (!queued) {
                    queued = true;
                    gotPower = false;
                    ciview.requestFocus();
                } else {
                    gotPower = false;
                }
            }
        }

        return gotPower;
    }

    /**
     * Focuses the preselected container, if there is one.
     */
    public void refresh() {
        ConfigItemView preselectedContainer = getPreselectedContainerView();
        if (preselectedContainer != null) {
            preselectedContainer.requestFocus();
        }
    }

    /**
     * Commits the changes of every container view.
     */
    public void refreshContainers() {
        // Save configuration data from
        // component views to the data model.
        for (int i = 0; i < containerLayout.getChildCount(); ++i) {
            ((ConfigItemView)containerLayout.getChildAt(i)).commitChanges();
        }
    }

    protected boolean checkQuantity() {
        boolean result = true;

        // Each failure shows its own toast; with maxQuantity 6, a quantity of 7 reports "at most
        // 6".
        if (configItem.getQuantity() < 1) {
            Toast.makeText(getContext(), "Quantity must be at least 1", Toast.LENGTH_LONG).show();
            result = false;
        } else if (configItem.getQuantity() > maxQuantity) {
            Toast.makeText(getContext(), "Quantity must be at most " + maxQuantity, Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }

    private void isConfigLoaded() {
        // One view per container of the spec item, paired with the config container of the same
        // id.
        for (Container container : (List<Container>)topItem.getContainers()) {
            Container configContainer = configItem.getContainer(container.getId());

            ConfigItemView ciview = new ConfigItemView(getContext(), config, topItem, configItem, container, configContainer, editable);
            ciview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            containerLayout.addView(ciview);
        }
    }

    /*==================================================
     =  Searching
     ==================================================*/

    final ConfigItemView getPreselectedContainerView() {
        ConfigItemView result = null;

        // Select the first container that is preselected and still empty.
        for (int i = 0; i < containerLayout.getChildCount(); ++i) {
            ConfigItemView ciview = (ConfigItemView)containerLayout.getChildAt(i);
            ContainerSelection c = ciview.getConfig();

            // Containers that are not preselected, or are preselected but hold items, are skipped;
            // null means no container qualifies.
            if (c.isPreselected() && !c.hasItems()) {
                result = ciview;
                break;
            }
        }

        return result;
    }

}
