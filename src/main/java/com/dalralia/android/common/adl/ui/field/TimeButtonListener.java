/*
 * Asks the owning DateTimeField to dispatch action 1684878850, which its createDialog maps to the
 * time picker.
 */
package com.dalralia.android.common.adl.ui.field;

import android.view.View;

class TimeButtonListener implements View.OnClickListener {
    final DateTimeField owner;
    
    TimeButtonListener( final DateTimeField owner ) {
        this.owner = owner;
    }
    
    public void onClick( View v ) {
        owner.dispatchAction( 1684878850 );
    }
}
