/*
 * Stores the switch or check box state in the owning ToggleField's model, as "1" when checked and
 * "0" when not.
 */
package com.dalralia.android.common.adl.ui.field;

import android.widget.CompoundButton;

class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ToggleField owner;
    
    SwitchCheckListener( final ToggleField owner ) {
        this.owner = owner;
    }
    
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
        owner.getModel().setValue( ( isChecked ? "1" : "0" ) );
    }
}
