/*
 * Turns seek bar progress into a slider value and stores it in the owning SliderField's model,
 * with a decimal point and no grouping.
 */
package com.dalralia.android.common.adl.ui.field;

import android.widget.SeekBar;

class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SliderField owner;
    
    SliderChangeListener( final SliderField owner ) {
        this.owner = owner;
    }
    
    public void onStopTrackingTouch( SeekBar seekBar ) { /* Noop */ }
    
    public void onStartTrackingTouch( SeekBar seekBar ) { /* Noop */ }
    
    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
        // Progress counts steps from the minimum. For example, min 0, step 0.5 and progress 3 give
        // 1.5.
        double newValue = owner.minValue + ( progress * owner.step );
        
        owner.getModel().setValue( owner.formatValue( newValue, false ) );
    }
}
