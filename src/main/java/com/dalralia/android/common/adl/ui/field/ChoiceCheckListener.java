/*
 * Writes the value of the newly checked radio button back into the owning ChoiceField's model.
 */
package com.dalralia.android.common.adl.ui.field;

import android.widget.RadioGroup;

class ChoiceCheckListener implements RadioGroup.OnCheckedChangeListener {
    final ChoiceField owner;
    
    ChoiceCheckListener( final ChoiceField owner ) {
        this.owner = owner;
    }
    
    public void onCheckedChanged( RadioGroup group, int checkedId ) {
        // A group with no checked button reports -1 and stores an empty string; otherwise the
        // button id is mapped to its option value through optionLabels.
        String checkedValue = ( group.getCheckedRadioButtonId() != -1 ) ? (String) owner.optionLabels.get( group.getCheckedRadioButtonId() ) : "";
        
        owner.getModel().setValue( checkedValue );
    }
}
