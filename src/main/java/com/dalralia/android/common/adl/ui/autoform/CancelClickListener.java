/*
 * Forwards a click on the cancel button to AutoFormActivity.closeForm, which finishes the
 * activity.
 */
package com.dalralia.android.common.adl.ui.autoform;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
  final AutoFormActivity activity;

  CancelClickListener(AutoFormActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {
    activity.closeForm();
  }
}
