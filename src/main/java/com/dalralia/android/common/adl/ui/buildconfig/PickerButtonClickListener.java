/*
 * Forwards any click on its view to the activity's onItemAdded(), without looking at which view
 * was clicked.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class PickerButtonClickListener implements View.OnClickListener {
  final BaseItemListPickerActivity activity;

  PickerButtonClickListener(BaseItemListPickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    this.activity.onItemAdded();
  }
}
