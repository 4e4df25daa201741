/*
 * Shows a text-like form value as an editable EditText, or as a plain TextView when read-only.
 * createView sets the line mode, hint, width, keyboard type, password masking and length limit
 * from the element's attributes, then attaches TextFieldWatcher. updateText runs after
 * construction and on each refresh. It copies the model value into the view and applies either the
 * enabled state or the text color. ContactField calls createView and wraps the view it returns.
 */
package com.dalralia.android.common.adl.ui.field;

import android.graphics.Paint;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextField extends FormFieldView {
	/**
	 * Holds an EditText when the field is editable and a TextView otherwise; updateText reads and
	 * writes through it.
	 */
	private TextView input;
	
	public TextField( FormRow row, FormField model ) {
		super( row, model );
		updateText();
	}
	
	@Override
	protected View createView() {
		if ( !getModel().getElement().isReadonly() ) {
		    input = new EditText( getContext() );
		    // Only "textbox" is multi-line; every other type stays on a single line.
		    input.setSingleLine( getModel().getElement().getType().equalsIgnoreCase( "textbox" ) ? false : true );
		    
	        if ( ( getModel().getElement().getPlaceholder() != null ) && !getModel().getElement().getPlaceholder().equals( "" ) ) {
	            input.setHint( getModel().getElement().getPlaceholder() );
	        }
	        
		    if ( getModel().getElement().getSize() > 0 ) {
		        Paint paint = new Paint();
		        paint.setTextSize( input.getTextSize() );
		        
	            // The width fits size copies of the letter M plus the padding. For example, an M
	            // 20 px wide with size 10 gives 200 px plus the left and right compound padding.
	            int width = Math.round( paint.measureText( "M" ) * getModel().getElement().getSize() ) +
	                    input.getCompoundPaddingLeft() +
	                    input.getCompoundPaddingRight();
	            
	            input.setWidth( width );
		    }
		    
		    // Chooses the soft keyboard. Password types also get a PasswordTransformationMethod
		    // below so that the characters are masked.
		    input.setInputType( getInputType() );
            
            if ( getModel().getElement().getType().equalsIgnoreCase( "password" ) ) {
                input.setTransformationMethod( new PasswordTransformationMethod() );
            }
            
            if ( getModel().getElement().getType().equalsIgnoreCase( "textbox" ) ) {
                input.setGravity( Gravity.TOP );
                
                // A textbox shows the element's row count, or 3 lines when no positive count is
                // given.
                if ( getModel().getElement().getRows() > 0 ) {
                    input.setLines( getModel().getElement().getRows() );
                }
                else {
                    input.setLines( 3 );
                }
            }
            
            List<InputFilter> filters = buildFilters();
            
            // Keeps any filters already on the view and appends the new ones, because setFilters
            // replaces the whole array.
            InputFilter[] fs = new InputFilter[ input.getFilters().length + filters.size() ];
            
            int i = 0;
            
            for ( final InputFilter f : input.getFilters() ) {
                fs[ i++ ] = f;
            }
            
            for ( final InputFilter f : filters ) {
                fs[ i++ ] = f;
            }
            
            input.setFilters( fs );
            
            // Edits reach the model only through this watcher; read-only views get no watcher.
            input.addTextChangedListener( new TextFieldWatcher( this ) );
		}
		else {
			input = new TextView( getContext() );
		}
		
		return input;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		
		// Drops the view reference once the parent has disposed of the field.
		input = null;
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		updateText();
	}
	
	@Override
	public boolean isWeighted() {
		return ( ( getModel().getElement().getSize() > 0 ) || getModel().getElement().isReadonly() ) ? false : true;
	}
	
	/*
	 * GET INPUT TYPE
	 */
	
	private int getInputType() {
		// Unknown types keep the plain text class.
		int inputType = InputType.TYPE_CLASS_TEXT;
		String type = getModel().getElement().getType();
		
		if ( type.equalsIgnoreCase( "text" ) ) {
			inputType = InputType.TYPE_CLASS_TEXT;
		}
		else if ( type.equalsIgnoreCase( "password" ) ) {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		else if ( type.equalsIgnoreCase( "email" ) ) {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		}
		else if ( type.equalsIgnoreCase( "url" ) ) {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		}
		else if ( type.equalsIgnoreCase( "textbox" ) ) {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		else if ( type.equalsIgnoreCase( "tel" ) ) {
			inputType = InputType.TYPE_CLASS_PHONE;
		}
		else if ( type.equalsIgnoreCase( "number" ) ) {
            inputType = InputType.TYPE_CLASS_NUMBER;
            
            // isUnsigned returns true when min is missing, unparsable or negative. The signed flag
            // is therefore left off only when the minimum is zero or more.
            if ( isUnsigned() ) {
                inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
            }
		}
		else if ( type.equalsIgnoreCase( "decimal" ) ) {
		    inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		    
            if ( isUnsigned() ) {
                inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
            }
		}
		else if ( type.equalsIgnoreCase( "currency" ) ) {
            // Currency accepts decimals but never gets the signed flag; percent and slider accept
            // whole numbers only.
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		}
		else if ( type.equalsIgnoreCase( "percent" ) ) {
            inputType = InputType.TYPE_CLASS_NUMBER;
		}
		else if ( type.equalsIgnoreCase( "slider" ) ) {
            inputType = InputType.TYPE_CLASS_NUMBER;
		}
		else if ( type.equalsIgnoreCase( "date" ) ) {
		    inputType = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
		}
		else if ( type.equalsIgnoreCase( "time" ) ) {
		    inputType = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME;
		}
	    else if ( type.equalsIgnoreCase( "datetime" ) ) {
	        inputType = InputType.TYPE_CLASS_DATETIME;
	    }
		
		return inputType;
	}
	
	/*
	 * BUILD FILTERS
	 */
	
	private List<InputFilter> buildFilters() {
	    List<InputFilter> filters = new ArrayList<InputFilter>();
	    
	    if ( getModel().getElement().getMaxLength() > 0 ) {
            filters.add( new InputFilter.LengthFilter( getModel().getElement().getMaxLength() ) );
	    }
	    
	    return filters;
	}
	
	/*
	 * UPDATE TEXT
	 */
	
	private void updateText() {
		String value = getModel().getValue();
		
		// setText is skipped when the text already matches. This keeps the caret where it is and
		// does not fire TextFieldWatcher again.
		if ( !value.equals( input.getText().toString() ) ) {
			input.setText( value );
		}
		
		// Enable / disable only when editable and below Honeycomb; otherwise apply the text color
		boolean preAPI11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? false : true;
		
		if ( getModel().getElement().isReadonly() || !preAPI11 ) {
		    int color = 0;
		    
	        if ( getModel().isDisabled() ) {
	            color = getGroup().getForm().getIntValue( "text-color", 0xFF888888 );
	        }
	        else {
	            color = getGroup().getForm().getIntValue( "text-color", 0xFF000000 );
	        }
	        
	        // When getIntValue returns 0xdeadbeef exactly, the view keeps its current color.
	        if ( color != 0xdeadbeef ) {
	            input.setTextColor( color );
	        }
		}
		else {
	        input.setEnabled( getModel().isDisabled() ? false : true );
		}
	}
	
	/*
	 * IS UNSIGNED
	 */
	
	private boolean isUnsigned() {
	    boolean unsigned = true;
	    String minText = getModel().getElement().getMin();
	    
	    if ( ( minText != null ) && !minText.equals( "" ) ) {
	        try {
	            // For example, min "-5" gives true and min "0" gives false.
	            unsigned = Double.parseDouble( minText ) < 0 ? true : false;
	        }
	        catch ( NumberFormatException e ) {
	            // Ignore it and keep default
	        }
	    }
	    
	    return unsigned;
	}
}
