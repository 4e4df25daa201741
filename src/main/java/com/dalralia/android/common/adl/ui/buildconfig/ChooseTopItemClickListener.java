/*
 * Handles taps in the top-item list. The tapped Item is read back from the list's own adapter.
 * Items for which the activity reports info open the tapped view's context menu. Every other item
 * goes straight to the activity's selectTopItem.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalralia.android.common.config.Item;

/**
 * Item click listener for the list of top item choices.
 */
class ChooseTopItemClickListener implements AdapterView.OnItemClickListener {
  final ChooseTopItemActivity activity;

  ChooseTopItemClickListener(ChooseTopItemActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView parent, View v, int position, long id) {
    Item item = (Item) ((Adapter) parent.getAdapter()).getItem(position);
    if (activity.hasInfo(item)) {
      parent.showContextMenuForChild(v);
    } else {
      activity.selectTopItem(item);
    }
  }
}
