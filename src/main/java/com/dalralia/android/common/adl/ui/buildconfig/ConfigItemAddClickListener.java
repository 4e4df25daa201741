package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * Notifies the view's listener that adding an item was requested.
 *
 */
class ConfigItemAddClickListener implements View.OnClickListener {
  final ConfigItemView item;

  ConfigItemAddClickListener(ConfigItemView item) {
    this.item = item;
  }

  @Override
  public void onClick(View view) {
    // A click with no listener set is ignored; the listener is read at click time, so it can be
    // set after the view is built.
    if (item.listener != null) {
      item.listener.onAddRequested(item);
    }
  }
}
