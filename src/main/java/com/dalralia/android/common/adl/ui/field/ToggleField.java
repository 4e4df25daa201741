/*
 * Shows an on/off value that the model stores as a string. An editable field uses a Switch, or a
 * CheckBox before Ice Cream Sandwich; a read-only field shows an "On" or "Off" label.
 * applyTextColor runs after construction and on each refresh, and copies the model value into the
 * view. SwitchCheckListener writes changes back as "1" or "0".
 */
package com.dalralia.android.common.adl.ui.field;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

public class ToggleField extends FormFieldView {
	public ToggleField( FormRow row, FormField model ) {
		super( row, model );
		applyTextColor();
	}
	
	@TargetApi( 14 )
	@Override
	protected View createView() {
		View view = null;
		
		if ( getModel().getElement().isReadonly() ) {
			view = new TextView( getContext() );
		}
		else {
			CompoundButton compoundButton = null;
			
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
				compoundButton = new Switch( getContext() );
			}
			else {
				compoundButton = new CheckBox( getContext() );
			}
			
	        compoundButton.setOnCheckedChangeListener( new SwitchCheckListener( this ) );
	        
	        view = compoundButton;
		}
		
		return view;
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
	        TextView label = (TextView) getContentView();
	        
	        // Null, empty and "0" read as off; any other string, such as "1" or "yes", reads as
	        // on.
	        if ( ( getModel().getValue() == null ) || getModel().getValue().equals( "" ) || getModel().getValue().equals( "0" ) ) {
	            label.setText( "Off" );
	        }
	        else {
	            label.setText( "On" );
	        }
	        
	        int color = 0;
	        
	        if ( getModel().isDisabled() ) {
	            color = getGroup().getForm().getIntValue( "text-color", 0xFF888888 );
	        }
	        else {
	            color = getGroup().getForm().getIntValue( "text-color", 0xFF000000 );
	        }
	        
	        // When getIntValue returns 0xdeadbeef exactly, the label keeps its current color.
	        if ( color != 0xdeadbeef ) {
	            label.setTextColor( color );
	        }
	    }
	    else {
	        CompoundButton compoundButton = (CompoundButton) getContentView();
	        
			boolean toggleOn = ( getModel().getValue() == null ) || getModel().getValue().equals( "" ) ? false : !( getModel().getValue().equals( "0" ) );
			
	        // If this changes the state, setChecked fires SwitchCheckListener, which stores "1" or
	        // "0" in the model.
	        compoundButton.setChecked( toggleOn );
	        
	        compoundButton.setEnabled( getModel().isDisabled() ? false : true );
	    }
	}
}
