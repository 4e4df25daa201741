/*
 * Writes a compound button's state into a BooleanFieldView's model, as "1" when checked and "0"
 * when not.
 */
package com.dalralia.android.common.adl.ui.field;

import android.widget.CompoundButton;

class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    final BooleanFieldView owner;
    
    ToggleListener( final BooleanFieldView owner ) {
        this.owner = owner;
    }
    
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
        owner.getModel().setValue( ( isChecked ? "1" : "0" ) );
    }
}
