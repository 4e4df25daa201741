/*
 * Edits a date, time or combined date-time value that the model holds as a string in the element's
 * format. Editable fields show one or two buttons, whose listeners dispatch action ids.
 * createDialog builds a date or time picker for those ids. configureDialog records this field in
 * the static activeField and loads its current value into the picker, so it must run before that
 * picker's callback can reach the field. The callbacks then call onDatePicked or onTimePicked,
 * which merge the picked parts into the stored instant and write it back. updateLabels mirrors the
 * value into the button texts or into the read-only label.
 */
package com.dalralia.android.common.adl.ui.field;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeField extends FormFieldView {
	private Button dateButton;
	private Button timeButton;
	private TextView label;
	
	/**
	 * Holds the field whose picker was configured most recently. The dialogs and their listeners
	 * hold no field of their own, so this is their only route back. Because the reference is weak,
	 * it does not keep a dropped field alive.
	 */
	static WeakReference activeField;
	
	public DateTimeField( FormRow row, FormField model ) {
		super( row, model );
		updateLabels();
	}
	
	@Override
	protected View createView() {
	    View view = null;
	    
		// Read-only fields get only a label. In that case the buttons stay null and updateLabels
		// sets text and color on the label.
		if ( getModel().getElement().isReadonly() ) {
	        label = new TextView( getContext() );

	        view = label;
		}
		else {
			if ( hasDate() ) {
				dateButton = new Button( getContext() );
		        dateButton.setOnClickListener( new DateButtonListener( this ) );
			}
			
			if ( hasTime() ) {
				timeButton = new Button( getContext() );
		        timeButton.setOnClickListener( new TimeButtonListener( this ) );
			}
			
	        // For "datetime" both buttons exist and are placed side by side, date first.
	        if ( ( dateButton != null ) && ( timeButton != null ) ) {
		        LinearLayout linearLayout = new LinearLayout( getContext() );
		        linearLayout.setOrientation( LinearLayout.HORIZONTAL );
		        
		        LinearLayout.LayoutParams lpDateButton = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
	            linearLayout.addView( dateButton, lpDateButton );
	            
		        LinearLayout.LayoutParams lpTimeButton = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		        linearLayout.addView( timeButton, lpTimeButton );
	            
	            view = linearLayout;
	        }
	        else if ( dateButton != null ) {
	        	view = dateButton;
	        }
	        else {
	        	// Time-only types end here. A type that names neither part leaves timeButton null,
	        	// and so the returned view is null.
	        	view = timeButton;
	        }
		}
		
        return view;
	}
	
	/**
	 * Builds a picker for each of the two action ids the buttons dispatch; any other id is handed
	 * to the parent.
	 */
	@Override
    public Dialog createDialog( int id ) {
        Dialog d = null;
        
        switch ( id ) {
            case 1684878849: {
                d = createHelpDialog( getContext() );
                break;
            }
            
            case 1684878850: {
            	d = createTimePicker( getContext() );
            	break;
            }
            
            default: {
                d = super.createDialog( id );
                break;
            }
        }
        
        return d;
    }
	
	/**
	 * Prepares a picker for this field before it is used: it claims activeField and loads the
	 * field's current value into the dialog.
	 */
	@Override
	public void configureDialog( final int id, final Dialog d ) {
		switch ( id ) {
	        case 1684878849: {
	            updateHelpDialog( d );
	            break;
	        }
	        
	        case 1684878850: {
	        	initTimePicker( d );
	        	break;
	        }
	        
	        default: {
	            super.configureDialog( id, d );
	            break;
	        }
		}
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		updateLabels();
	}
	
	/*
	 * HAS DATE
	 */
	
	private boolean hasDate() {
		String type = getModel().getElement().getType();
		
		// "datetime" counts for both hasDate and hasTime, and every type is matched
		// case-insensitively.
		return ( type.equalsIgnoreCase( "date" ) || type.equalsIgnoreCase( "datetime" ) ) ? true : false;
	}
	
	/*
	 * HAS TIME
	 */
	
	private boolean hasTime() {
		String type = getModel().getElement().getType();
		
		return ( type.equalsIgnoreCase( "time" ) || type.equalsIgnoreCase( "datetime" ) ) ? true : false;
	}
	
	/*
	 * ON DATE PICKED
	 */
	
    final void onDatePicked( DatePicker view, int year, int monthOfYear, int dayOfMonth ) {
    	Calendar cal = Calendar.getInstance();
    	
    	// Starting from the stored instant keeps its hour, minute and second when only the date
    	// changes. monthOfYear is zero-based, the same as Calendar.MONTH, so it is copied
    	// unchanged.
    	cal.setTimeInMillis( getMillis() );
    	
    	cal.set( Calendar.YEAR, year );
    	cal.set( Calendar.MONTH, monthOfYear );
    	cal.set( Calendar.DAY_OF_MONTH, dayOfMonth );
    	
    	// Formats the result with the same format and date/time flags that getMillis uses to parse
    	// it, so the stored string round-trips.
    	getModel().setValue( DateUtils.formatDate( cal.getTimeInMillis(), getModel().getElement().getFormat(), hasDate(), hasTime() ) );
    }
    
    /*
     * ON TIME PICKED
     */
    
    final void onTimePicked( TimePicker view, int hourOfDay, int minute ) {
    	Calendar cal = Calendar.getInstance();
    	
    	// The date parts and seconds come from the stored value; only the hour and minute are
    	// replaced.
    	cal.setTimeInMillis( getMillis() );
    	
    	cal.set( Calendar.HOUR_OF_DAY, hourOfDay );
    	cal.set( Calendar.MINUTE, minute );
    	
    	getModel().setValue( DateUtils.formatDate( cal.getTimeInMillis(), getModel().getElement().getFormat(), hasDate(), hasTime() ) );
    }
    
    /**
     * Parses the model string with the element's format and the type's flags. updateLabels and
     * both dialog setups treat a result of 0 as having no value.
     */
    private long getMillis() {
    	return DateUtils.parseDate( getModel().getValue(), getModel().getElement().getFormat(), hasDate(), hasTime() );
    }
    
    /*
	 * UPDATE LABELS
	 */
    
    private void updateLabels() {
    	long millis = getMillis();
    	
    	String dateString = "";
    	String timeString = "";
    	
    	// Zero means no value. Both strings stay empty, so the buttons fall back to their "Set
    	// Date" and "Set Time" prompts.
    	if ( millis != 0 ) {
    		Date date = new Date( millis );
    		
    		// Uses MEDIUM styles in the default locale. The result is for display only and is
    		// never written back to the model.
    		DateFormat dateFormat = DateFormat.getDateInstance( DateFormat.MEDIUM );
    		DateFormat timeFormat = DateFormat.getTimeInstance( DateFormat.MEDIUM );
    		
    		dateString = dateFormat.format( date );
    		timeString = timeFormat.format( date );
    	}
    	
    	if ( getModel().getElement().isReadonly() ) {
    		String type = getModel().getElement().getType();
    		
    		if ( type.equalsIgnoreCase( "date" ) ) {
    			label.setText( dateString );
    		}
    		else if ( type.equalsIgnoreCase( "time" ) ) {
    			label.setText( timeString );
    		}
    		else {
    			// Any type other than date or time shows both parts separated by a space; with no
    			// value the label is a single space.
    			label.setText( dateString + " " + timeString );
    		}
    		
    		int color = 0;
    	      
    	      if ( getModel().isDisabled() ) {
    	          color = getGroup().getForm().getIntValue( "text-color", 0xFF888888 );
    	      }
    	      else {
    	          color = getGroup().getForm().getIntValue( "text-color", 0xFF000000 );
    	      }
    	      
    	      if ( color != 0xdeadbeef ) {
    	          label.setTextColor( color );
    	      }
    	}
    	else {
    		// The container and each button get their enabled state separately, because setEnabled
    		// on a layout does not change its children.
    		getContentView().setEnabled( getModel().isDisabled() ? false : true );
    		
    		if ( dateButton != null ) {
    			dateButton.setEnabled( getModel().isDisabled() ? false : true );
    			
    			if ( !dateString.equals( "" ) ) {
    				dateButton.setText( dateString );
    			}
    			else {
    				dateButton.setText( "Set Date" );
    			}
    		}
    		
    		if ( timeButton != null ) {
    			timeButton.setEnabled( getModel().isDisabled() ? false : true );
    			
    			if ( !timeString.equals( "" ) ) {
    				timeButton.setText( timeString );
    			}
    			else {
    				timeButton.setText( "Set Time" );
    			}
    		}
    	}
    }
    
	/*
     * CREATE HELP DIALOG
     */
    
    protected static Dialog createHelpDialog( final Context context ) {
        // The dialog is static and tied to no field, so it opens on today's date. updateHelpDialog
        // then moves it to the field's value.
        final Calendar c = Calendar.getInstance();
        
        final DatePickedListener listener = new DatePickedListener();
        
        return new DatePickerDialog( context, listener, c.get( Calendar.YEAR ), c.get( Calendar.MONTH ), c.get( Calendar.DAY_OF_MONTH ) );
    }
    
    /*
     * CREATE TIME PICKER
     */
    
    protected static Dialog createTimePicker( final Context context ) {
    	final Calendar c = Calendar.getInstance();
    	
    	final TimePickedListener listener = new TimePickedListener();
    	
    	// Passing false as the last argument selects a 12-hour picker.
    	return new TimePickerDialog( context, listener, c.get( Calendar.HOUR_OF_DAY ), c.get( Calendar.MINUTE ), false );
    }
    
    /*
     * UPDATE HELP DIALOG
     */
    
    protected void updateHelpDialog( final Dialog d ) {
        // Claiming activeField here routes the picked date back to this field, replacing whichever
        // field held it before.
        activeField = new WeakReference( this );
        
        final Calendar c = Calendar.getInstance();
        
        final long millis = getMillis();
        
        // With no stored value the picker stays on today's date.
        if ( millis != 0 ) {
        	c.setTimeInMillis( millis );
        }
        
        ( (DatePickerDialog) d ).updateDate( c.get( Calendar.YEAR ), c.get( Calendar.MONTH ), c.get( Calendar.DAY_OF_MONTH ) );
    }
    
    /*
     * INIT TIME PICKER
     */
    
    protected void initTimePicker( final Dialog d ) {
    	// Works the same way as updateHelpDialog, but for the time picker: with no stored value,
    	// it opens at the current hour and minute.
    	activeField = new WeakReference( this );
    	
    	final Calendar c = Calendar.getInstance();
    	
    	final long millis = getMillis();
    	
    	if ( millis != 0 ) {
        	c.setTimeInMillis( millis );
        }
    	
    	( (TimePickerDialog) d ).updateTime( c.get( Calendar.HOUR_OF_DAY ), c.get( Calendar.MINUTE ) );
    }
}
