package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;

import java.util.Iterator;
import java.util.List;

/**
 * Provides a view for inspecting and editing a single container of items.  The layout for this
 * component is LayoutIds.build_config_text_container.
 *
 */
public class ConfigItemView extends FrameLayout {
  private BuildConfig chassis;
  private boolean editable;
  private TextView message;
  private LinearLayout container_items;
  private Button add_button;
  ConfigItemListener listener;
  private ContainerSelection config;

  /**
   * Constructor.
   *
   * @param context The context to use.
   * @param chassis The build configuration the container belongs to.
   * @param spec_top_item The top item of the specification.
   * @param config_top_item The top item of the configuration.
   * @param spec_container The container as defined in the specification.
   * @param config_container The container as held in the configuration.
   * @param editable true indicates that this ConfigItemView can be modified, false for read-only.
   */
  public ConfigItemView(Context context, BuildConfig chassis, Item spec_top_item, Item config_top_item,
      Container spec_container, Container config_container, boolean editable) {
    super(context);
    this.chassis = chassis;
    this.editable = editable;
    config = new ContainerSelection(chassis, spec_top_item, config_top_item, spec_container, config_container);
    config.addListener(new ConfigItemRefreshListener(this));

    // If it is a power selection item, it cannot be edited by the user.
    if (config.isPowerSelection()) {
      this.editable = false;
    }

    LayoutInflater inflater = LayoutInflater.from(context);
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    // The child views below are looked up only after the layout has been inflated and added.
    addView(
        inflater.inflate(LayoutIds.build_config_text_container, this, false), params);

    TextView container_name = (TextView) findViewById(ViewIds.title);
    container_name.setText(spec_container.getName());

    message = (TextView) findViewById(ViewIds.message);
    container_items = (LinearLayout) findViewById(ViewIds.items);
    add_button = (Button) findViewById(ViewIds.addButton);
    add_button.setVisibility(this.editable ? View.VISIBLE : View.GONE);
    add_button.setOnClickListener(new ConfigItemAddClickListener(this));

    // The message is hidden and the items are drawn at the end, once every field they use has been
    // assigned.
    setMessage(null);
    rebuildItems();
  }

  /**
   * Gets the name of this container.
   */
  public String getName() {
    return config.getSpecContainer().getName();
  }

  /**
   * Gets the path to the container being managed.
   */
  public String getContainerPath() {
    return config.getContainer().getPath();
  }

  /**
   * Gets the ContainerSelection for this container.
   */
  public ContainerSelection getConfig() {
    return config;
  }

  /**
   * Gives whether this ConfigItemView is editable or read-only.  Editable ConfigItemViews have
   * an "Add" button available to pick items to add.
   */
  public boolean isEditable() {
    return editable;
  }

  /**
   * Sets the listener that will be notified when changes occur in this ConfigItemView.
   */
  public void setListener(ConfigItemListener listener) {
    this.listener = listener;
  }

  /**
   * Sets the message to be displayed at the top of the View.  If the message is
   * null or empty, the message is hidden.  If the message is not, then the text is set
   * and the message shown.
   */
  public void setMessage(String msg) {
    if (msg != null && msg.length() > 0) {
      this.message.setText(msg);
      this.message.setVisibility(View.VISIBLE);
    } else {
      this.message.setText("");
      this.message.setVisibility(View.GONE);
    }
  }

  /**
   * Gets the container ID that this item view represents.
   */
  public String getContainerId() {
    return config.getSpecContainer().getId();
  }

  /**
   * Updates the config that this view represents.  After the update, the view is refreshed.
   *
   * @param config The configuration to take the container's items from.
   */
  public void updateFromConfig(Spec config) {
    this.config.updateConfig(config);
    rebuildItems();
  }

  /**
   * Rebuilds the items held by this container.
   */
  final void rebuildItems() {
    // All item views are rebuilt from scratch on every change, which also clears any validation
    // message.
    container_items.removeAllViews();
    setMessage(null);
    for (Item item : (List<Item>) config.getContainer().getItems()) {
      LinearLayout view = createItemView(item);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      container_items.addView(view, params);
    }
  }

  /**
   * Validates the config against the current container's rules.
   *
   * @returns true if validated, false if not.
   */
  public boolean validateConfig() {
    setMessage(null);
    boolean valid = true;
    try {
      // Only ConfigException is caught and turned into a visible message; any other exception
      // reaches the caller.
      config.validate();
    } catch (ConfigException ex) {
      setMessage(ex.toString());
      valid = false;
    }
    return valid;
  }

  /**
   * Removes no-op items from the container selection.
   */
  public void commitChanges() {
    config.removeNoopItems();
  }

  /**
   * Creates a single-item view for inspecting the given item.
   *
   * @return A LinearLayout containing a single view for the item.
   */
  private LinearLayout createItemView(Item item) {
    LayoutInflater inflater = LayoutInflater.from(this.container_items.getContext());
    LinearLayout view = (LinearLayout) inflater.inflate(
        LayoutIds.build_config_text_container_item,
        this.container_items, false);
    view.setOnClickListener(new ConfigItemSelectClickListener(this, item));

    // Nesting starts at depth 0, so top-level items have no extra indent.
    addItemLines(view, item, 0);

    return view;
  }

  /**
   * Creates the item lines to display under the item.  This function is recursive and adds
   * lines for nested items.
   *
   * @param parent The LinearLayout to add the item lines to.
   * @param item The parent item to use when adding the lines.
   * @param item_padding The padding to apply to the text as a number of 12dip intervals.
   */
  private void addItemLines(LinearLayout parent, Item item, int item_padding) {
    // Names come from the shared spec, so an item id missing from it causes a NullPointerException
    // at setName.
    Item spec_item = chassis.getSharedSpec().getItem(item.getId());
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    View view = inflater.inflate(LayoutIds.build_config_text_container_item_line,
        parent, false);

    // Calculate the indentation to paint the item.
    TextView bullet = (TextView) view.findViewById(ViewIds.bullet);
    int dp_increment = 12;
    // Each level adds 12dp, converted to pixels and rounded to the nearest whole pixel; depth 2 on
    // a 2.0 density screen gives 48px.
    int dp = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, item_padding * dp_increment,
        getResources().getDisplayMetrics()) + 0.5f);
    bullet.setPadding(dp, bullet.getPaddingTop(), bullet.getPaddingRight(),
        bullet.getPaddingBottom());

    TextView name = (TextView) view.findViewById(ViewIds.name);
    name.setText(spec_item.getName());
    TextView quantity = (TextView) view.findViewById(ViewIds.quantity);
    quantity.setText("" + item.getQuantity());
    parent.addView(view, params);

    Iterator iterator = item.getContainers().iterator();
    while (iterator.hasNext()) {
      Container container = (Container) iterator.next();
      for (Item container_item : (List<Item>) container.getItems()) {
        // All nested lines are added flat into the same parent, and only the padding shows how
        // deep each one is.
        addItemLines(parent, container_item, item_padding + 1);
      }
    }
  }
}
