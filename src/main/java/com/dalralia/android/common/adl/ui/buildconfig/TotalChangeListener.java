/*
 * Re-sums every section into the totals view whenever the totals view reports a change of its own.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

class TotalChangeListener implements QuoteTotalsListener {
    final QuoteSummary summary;
    
    TotalChangeListener(QuoteSummary o) {
        summary = o;
    }
    
    @Override
    public void onTotalsChanged(QuoteTotals source) {
        summary.refreshTotals();
    }
}
