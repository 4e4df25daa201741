/*
 * Text watcher on the discount field of a QuoteTotals. After every edit it recomputes the net
 * price view first, so the listener, which may be absent, sees the updated totals.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refreshes the net total when the overall discount is edited, then tells the totals' listener.
 */
class TotalsDiscountWatcher implements TextWatcher {

	final QuoteTotals owner;

	TotalsDiscountWatcher(final QuoteTotals owner) {
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.updateNetPriceView();
		if (owner.listener != null) {
			owner.listener.onTotalsChanged(owner);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
