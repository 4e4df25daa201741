/*
 * Asks the owning DateTimeField to dispatch action 1684878849, the id that its createDialog maps
 * to the date picker.
 */
package com.dalralia.android.common.adl.ui.field;

import android.view.View;

class DateButtonListener implements View.OnClickListener {
    final DateTimeField owner;
    
    DateButtonListener( final DateTimeField owner ) {
        this.owner = owner;
    }
    
    public void onClick( View v ) {
        owner.dispatchAction( 1684878849 );
    }
}
