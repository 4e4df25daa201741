/*
 * Reacts to every discount edit after the text changes: the row recomputes its net price first, so
 * the listener sees the updated value.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refreshes the row's net price when its discount is edited, then tells the row's listener.
 */
class DiscountTextWatcher implements TextWatcher {

	final ConfigSummaryRow owner;

	DiscountTextWatcher(final ConfigSummaryRow owner) {
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.refreshNetPrice();
		// The listener is optional; with none set, only the price view updates.
		if (owner.listener != null) {
			owner.listener.onChanged(owner);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
