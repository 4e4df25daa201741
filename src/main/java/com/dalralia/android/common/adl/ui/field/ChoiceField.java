/*
 * Shows a single-choice form field as a radio group when editable, or as a text label when
 * read-only. Options come as a flat array of value and label pairs. createView builds one button
 * per pair and records each button id with its value in optionLabels, which ChoiceCheckListener
 * reads to write the chosen value into the model. applyTextColor runs after construction and on
 * every refresh, and pushes the model value back into the view. It checks the matching button or
 * shows the matching label, then applies the disabled state and the form's text color.
 */
package com.dalralia.android.common.adl.ui.field;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalralia.android.common.ui.view.SegmentedControlButton;

import java.util.HashMap;
import java.util.Map;

public class ChoiceField extends FormFieldView {
	/**
	 * Maps a button id (autoboxed Integer) to the option value, not the label. It is filled only
	 * for editable fields.
	 */
	protected Map optionLabels;
	
	public ChoiceField( FormRow row, FormField model ) {
		super( row, model );
		applyTextColor();
	}
	
	@SuppressLint("UseSparseArrays")
	@Override
	protected View createView() {
		if ( !getModel().getElement().isReadonly() ) {
		    RadioGroup group = new RadioGroup( getContext() );
		    
	        group.setOrientation( ( getModel().getElement().getType().equals( "togglebuttons" ) ) ? RadioGroup.HORIZONTAL : RadioGroup.VERTICAL );
		    
		    // This case-insensitive test decides the final orientation: "togglebuttons" lays its
		    // segments out side by side, and any other type stacks its radio buttons vertically.
		    if ( getModel().getElement().getType().equalsIgnoreCase( "togglebuttons" ) ) {
		        group.setOrientation( RadioGroup.HORIZONTAL );
		    }
		    else {
		        group.setOrientation( RadioGroup.VERTICAL );
		    }
		    
		    String[] options = getModel().getElement().getListItems();
		    
		    optionLabels = new HashMap();
		    
		    // Converts 10dp and 6dp of padding into pixels for the screen density, so at density
		    // 2.0 they become 20 px and 12 px. Only segmented buttons use this padding.
		    int hPad = Math.round( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics() ) );
		    int vPad = Math.round( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics() ) );
		    
		    // Items come as value, label pairs, so the loop steps by two. For example,
		    // {"a","Apple","b","Banana"} gives two buttons labelled Apple and Banana. An
		    // odd-length array throws ArrayIndexOutOfBoundsException when it reads the last label.
		    for ( int i = 0; i < options.length; i += 2 ) {
		        String optionValue = options[ i ];
		        String optionLabel = options[ i + 1 ];
		        
		        RadioButton radioButton = null;
		        
		        if ( getModel().getElement().getType().equalsIgnoreCase( "togglebuttons" ) ) {
		            radioButton = new SegmentedControlButton( getContext() );
		            
		            radioButton.setGravity( Gravity.CENTER );
		            radioButton.setPadding( hPad, vPad, hPad, vPad );
		        }
		        else {
		            radioButton = new RadioButton( getContext() );
		        }
		        
		        radioButton.setText( optionLabel );
		        
		        group.addView( radioButton, new RadioGroup.LayoutParams( RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT ) );
		        
		        // RadioGroup gives an id to any child added without one, so the id is read only
		        // after addView.
		        optionLabels.put( radioButton.getId(), optionValue );
		    }
		    
	        group.setOnCheckedChangeListener( new ChoiceCheckListener( this ) );
		    
		    return group;
		}
		else {
			// A read-only field gets a bare TextView, which applyTextColor fills with the label of
			// the current value.
			return new TextView( getContext() );
		}
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		applyTextColor();
	}
	
	/*
	 * APPLY TEXT COLOR
	 */
	
	private void applyTextColor() {
	    if ( getModel().getElement().isReadonly() ) {
	        String label = null;
	        
	        String[] options = getModel().getElement().getListItems();
	        
	        for ( int i = 0; i < options.length; i += 2 ) {
	            String optionValue = options[ i ];
	            String optionLabel = options[ i + 1 ];
	            
	            // Only the first option whose value equals the model value supplies the label. A
	            // null model value matches nothing, so the label stays empty.
	            if ( optionValue.equals( getModel().getValue() ) && ( label == null ) ) {
	                label = optionLabel;
	            }
	        }
	        
	        // createView built a TextView for read-only fields, so the content view can be cast to
	        // one.
	        TextView label2 = ( (TextView) getContentView() );
	        label2.setText( ( label == null ) ? "" : label );
	        
	        int color = 0;
	        
	        if ( getModel().isDisabled() ) {
	            // The default passed in is grey (0xFF888888) for disabled fields and opaque black
	            // for enabled ones.
	            color = getGroup().getForm().getIntValue( "text-color", 0xFF888888 );
	        }
	        else {
	            color = getGroup().getForm().getIntValue( "text-color", 0xFF000000 );
	        }
	        
	        // When getIntValue returns 0xdeadbeef exactly, the label keeps its current color.
	        if ( color != 0xdeadbeef ) {
	            label2.setTextColor( color );
	        }
	    }
	    else {
	        RadioGroup group = (RadioGroup) getContentView();
	        
	        int checkedId = -1;
	        
	        String options[] = getModel().getElement().getListItems();
	        
	        for ( int i = 0; i < options.length; i += 2 ) {
	            String optionValue = options[ i ];
	            
	            boolean checked = optionValue.equals( getModel().getValue() );
	            
	            // Button i/2 belongs to the pair that starts at index i, because createView added
	            // the buttons in list order.
	            RadioButton radioButton = (RadioButton) group.getChildAt( i / 2 );
	            radioButton.setEnabled( !getModel().isDisabled() );
	            
	            // Only the first match is kept, so when values repeat the earliest button is the
	            // one checked.
	            if ( checked && ( checkedId == -1 ) ) {
	                checkedId = radioButton.getId();
	            }
	        }
	        
	        // When no value matches, checkedId stays -1, and check(-1) clears any selection.
	        group.check( checkedId );
	        
	        group.setEnabled( getModel().isDisabled() ? false : true );
	    }
	}
}
