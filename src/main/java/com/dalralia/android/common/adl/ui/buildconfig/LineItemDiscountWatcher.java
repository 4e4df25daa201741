/*
 * Runs after each discount edit on a quote line: the line refreshes its net price view first, and
 * only then is its optional listener told of the change, so the listener sees the new price.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refreshes the line item's net price when its discount is edited, then tells the item's listener.
 */
class LineItemDiscountWatcher implements TextWatcher {

	final QuoteLineItem owner;

	LineItemDiscountWatcher(final QuoteLineItem owner) {
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.updateNetPriceView();
		if (owner.listener != null) {
			owner.listener.onLineItemChanged(owner);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
