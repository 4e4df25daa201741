package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * The interface to use to listen for changes to a specific ConfigSummaryRow.
 *
 */
interface ChangeListener {
  /**
   * Called when a change has occurred in the ConfigSummaryRow.
   *
   * @param row The row that changed.
   */
  void onChanged(ConfigSummaryRow row);
}
