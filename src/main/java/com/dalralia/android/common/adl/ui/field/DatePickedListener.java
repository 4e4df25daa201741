/*
 * Forwards a date picked in the dialog to the DateTimeField held in the static activeField.
 * Nothing happens if that reference is unset or its field has been garbage-collected.
 */
package com.dalralia.android.common.adl.ui.field;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    public void onDateSet( DatePicker view, int year, int monthOfYear, int dayOfMonth ) {
        if ( DateTimeField.activeField != null ) {
            final DateTimeField field = (DateTimeField) DateTimeField.activeField.get();

            if ( field != null ) {
                field.onDatePicked( view, year, monthOfYear, dayOfMonth );
            }
        }
    }
}
