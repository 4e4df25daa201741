/*
 * Shows a numeric value as a seek bar with a value label beside it, or as the label alone when
 * read-only. applyTextColor is called at the start of createView and derives the range, step, step
 * count and decimal places from the element. The bar works in whole steps counted from the
 * minimum. SliderChangeListener turns progress into a model value. updateDisplay runs after
 * construction and on each refresh, and moves the bar and the label to the model's value.
 */
package com.dalralia.android.common.adl.ui.field;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

public class SliderField extends FormFieldView {
	private TextView valueLabel;
	private SeekBar slider;
	
	/**
	 * minValue and step are package-visible because SliderChangeListener converts progress with
	 * them.
	 */
	double minValue;
	private double maxValue;
	double step;
	private int stepCount;
	private int decimalPlaces;
	
	public SliderField( FormRow row, FormField model ) {
		super( row, model );
		updateDisplay();
	}
	
	@Override
	protected View createView() {
	    // Must run before setMax below, which depends on stepCount.
	    applyTextColor();
	    
		valueLabel = new TextView( getContext() );
		// A minimum width of 2 ems and right alignment stop short values from shifting the bar.
		valueLabel.setMinEms( 2 );
        valueLabel.setGravity( Gravity.RIGHT );
        
        int hPadding = Math.round( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics() ) );
        
        valueLabel.setPadding( hPadding, 0, 0, 0 );
        
		View view = null;
		
		if ( getModel().getElement().isReadonly() ) {
            view = valueLabel;
		}
		else {
			slider = new SeekBar( getContext() );
	        // Progress runs from 0 to stepCount-1, one position per step. For example, 0 to 100 by
	        // 1 gives a max of 100.
	        slider.setMax( stepCount - 1 );
	        slider.setOnSeekBarChangeListener( new SliderChangeListener( this ) );
	        
		    LinearLayout linearLayout = new LinearLayout( getContext() );
		    linearLayout.setOrientation( LinearLayout.HORIZONTAL );
		    linearLayout.setGravity( Gravity.CENTER_VERTICAL );
		    
	        // Zero width with weight 1 lets the bar take whatever width the label leaves.
	        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f );
	        linearLayout.addView( slider, lp1 );
	        
	        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
	        linearLayout.addView( valueLabel, lp2 );
            
            view = linearLayout;
		}
		
		return view;
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		updateDisplay();
	}
	
	@Override
	public boolean isWeighted() {
		return true;
	}
	
	/*
	 * Reads min, max and step and derives the step count and decimal places
	 */
	
	private void applyTextColor() {
	    // The defaults of 0 to 100 by 1 remain whenever a bound or the step is missing, empty or
	    // not a number.
	    minValue = 0;
	    maxValue = 100;
	    step = 1;
	    
	    String minText = getModel().getElement().getMin();
	    String maxText = getModel().getElement().getMax();
	    String stepText = getModel().getElement().getStep();
	    
	    if ( ( minText != null ) && !minText.equals( "" ) ) {
	        try {
	            minValue = Double.parseDouble( minText );
	        }
	        catch ( NumberFormatException ex ) {
	            // Ignore it and keep default value
	        }
	    }
	    
	    if ( ( maxText != null ) && !maxText.equals( "" ) ) {
	        try {
	            maxValue = Double.parseDouble( maxText );
	        }
	        catch ( NumberFormatException ex ) {
	            // Ignore it and keep default value
	        }
	    }
	    
	    if ( ( stepText != null ) && !stepText.equals( "" ) ) {
	        try {
	            step = Double.parseDouble( stepText );
	        }
	        catch ( NumberFormatException ex ) {
	            // Ignore it and keep default value
	        }
	    }
	    
	    step = Math.abs( step ); // Obviously can't be negative
	    
	    // A zero step would divide by zero in the step count below, so it is replaced by 1.
	    if ( step == 0 ) {
	        step = 1;
	    }
	    
	    // Rounding absorbs floating-point error. For example, 0 to 1 by 0.1 gives round(10)+1 = 11
	    // steps, where plain truncation could give 10.
	    stepCount = (int) ( Math.round( ( maxValue - minValue ) / step ) ) + 1;
	    
	    decimalPlaces = 0;
        double value = step;
        
	    // Counts the fraction digits of step by multiplying by ten until it is whole within 1e-7.
	    // For example, 0.25 becomes 2.5 and then 25, giving 2; a whole step gives 0.
	    while ( Math.abs( Math.floor( value ) - value ) > 0.0000001d ) {
            value = value * 10;
	        
            ++decimalPlaces;
	    }
	}
	
	private void updateDisplay() {
		String value = getModel().getValue();
		
		// Null, empty or unparsable values leave the bar where it is, and the label shows the raw
		// text.
		if ( ( value != null ) && !value.equals( "" ) ) {
			try {
				double currentValue = Double.parseDouble( value );
				
				value = formatValue( currentValue, true );
				
				if ( slider != null ) {
					// This reverses SliderChangeListener's mapping. For example, value 1.5 with
					// min 0 and step 0.5 gives progress 3.
					int progress = (int) ( Math.round( ( currentValue - minValue ) / step ) );
					
					slider.setProgress( progress );
					
					getContentView().setEnabled( getModel().isDisabled() ? false : true );
					slider.setEnabled( getModel().isDisabled() ? false : true );
				}
			}
			catch ( NumberFormatException ex ) {
				// Don't do anything
			}
		}
		
		valueLabel.setText( value );
		
	      int color = 0;
	      
	      if ( getModel().isDisabled() ) {
	          color = getGroup().getForm().getIntValue( "text-color", 0xFF888888 );
	      }
	      else {
	          color = getGroup().getForm().getIntValue( "text-color", 0xFF000000 );
	      }
	      
	      // When getIntValue returns 0xdeadbeef exactly, the label keeps its current color.
	      if ( color != 0xdeadbeef ) {
	          valueLabel.setTextColor( color );
	      }
	}
	
	/**
	 * Always prints exactly decimalPlaces fraction digits: in the default locale for display, and
	 * with a decimal point for the stored value (showGroups false), which Double.parseDouble reads back.
	 */
	String formatValue( double value, boolean showGroups ) {
		NumberFormat formatter = showGroups ? NumberFormat.getInstance() : NumberFormat.getInstance( Locale.US );
		formatter.setMinimumFractionDigits( decimalPlaces );
		formatter.setMaximumFractionDigits( decimalPlaces );
		formatter.setGroupingUsed( showGroups );
		
		return formatter.format( value );
	}
}
