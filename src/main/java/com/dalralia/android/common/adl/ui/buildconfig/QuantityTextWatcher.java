/*
 * Copies each change of the quantity field into the owner's config item as it is typed; only
 * onTextChanged acts.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class QuantityTextWatcher implements TextWatcher {

    final BuildConfigItemView owner;
    
    QuantityTextWatcher(final BuildConfigItemView owner) {
        this.owner = owner;
    }
    
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

        if (s.length() > 0) {
            // A non-numeric entry, or one too large for an int, shows a toast and keeps the
            // previous quantity; range checks are left to checkQuantity.
            try {
                owner.configItem.setQuantity(Integer.parseInt(s.toString()));
            } catch (NumberFormatException e) {
                Toast.makeText(owner.quantityEdit.getContext(), "Quantity is not a valid number", Toast.LENGTH_LONG).show();
            }
        } else {
            // An empty field counts as a quantity of 1.
            owner.configItem.setQuantity(1);
        }

    }
}
