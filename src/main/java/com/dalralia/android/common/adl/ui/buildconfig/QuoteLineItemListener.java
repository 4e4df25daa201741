package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * Interface to use to listen for changes to a given QuoteLineItem.
 *
 */
interface QuoteLineItemListener {
  /**
   * Called when the line item changes.
   *
   * @param line_item The line item that changed.
   */
  void onLineItemChanged(QuoteLineItem line_item);
}
