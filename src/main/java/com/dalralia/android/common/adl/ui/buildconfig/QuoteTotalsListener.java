package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * The interface to use to listen for changes in the given QuoteTotals.
 *
 */
public interface QuoteTotalsListener {
  /**
   * Called when the quote totals change.
   *
   * @param quote_totals The quote totals that changed.
   */
  void onTotalsChanged(QuoteTotals quote_totals);
}
