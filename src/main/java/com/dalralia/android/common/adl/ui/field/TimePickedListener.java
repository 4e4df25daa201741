/*
 * Passes a picked hour and minute to the DateTimeField in activeField. It does nothing if the
 * reference is unset or that field has been garbage-collected.
 */
package com.dalralia.android.common.adl.ui.field;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimePickedListener implements TimePickerDialog.OnTimeSetListener {
    public void onTimeSet( TimePicker view, int hourOfDay, int minute ) {
        if ( DateTimeField.activeField != null ) {
            final DateTimeField field = (DateTimeField) DateTimeField.activeField.get();

            if ( field != null ) {
                field.onTimePicked( view, hourOfDay, minute );
            }
        }
    }
}
