package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

import com.dalralia.android.common.config.Item;

/**
 * Notifies the view's listener that one of its items was selected.
 *
 */
class ConfigItemSelectClickListener implements View.OnClickListener {
  final ConfigItemView item;
  private final Item model;

  ConfigItemSelectClickListener(ConfigItemView item, Item model) {
    this.item = item;
    this.model = model;
  }

  @Override
  public void onClick(View view) {
    if (item.listener != null) {
      // The item passed on is the configuration item bound when the row was created, not an item
      // from the spec.
      item.listener.onItemSelected(item, this.model);
    }
  }
}
