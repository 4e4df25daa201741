package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.config.Item;

/**
 * Listener interface for notifications from the ConfigItemView.
 *
 */
public interface ConfigItemListener {
  /**
   * This is called when the UI element in the supplied ConfigItemView that is used to initiate
   * the "Add" operation for new items is triggered.
   *
   * @param view The ConfigItemView where the operation was triggered.
   */
  void onAddRequested(ConfigItemView view);

  /**
   * This is called when an item displayed in the supplied ConfigItemView is selected from the
   * list.  The provided item is the configuration item as it is represented in the item's
   * container.
   *
   * @param view The ConfigItemView where the operation was triggered.
   * @param item The item selected in the view.
   */
  void onItemSelected(ConfigItemView view, Item item);
}
