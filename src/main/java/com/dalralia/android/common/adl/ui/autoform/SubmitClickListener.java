/*
 * Forwards a click on the submit button to AutoFormActivity.submitForm, which checks the form and
 * sends it.
 */
package com.dalralia.android.common.adl.ui.autoform;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
  final AutoFormActivity activity;

  SubmitClickListener(AutoFormActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(View view) {
    activity.submitForm();
  }
}
