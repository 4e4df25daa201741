/*
 * Copies the whole text into the owner's model after each change, so after every edit the model
 * holds the full current string rather than the changed part. The other two callbacks do nothing.
 */
package com.dalralia.android.common.adl.ui.field;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the field model's value in step with the text the user types.
 */
class TextFieldWatcher implements TextWatcher {
    final TextField owner;
    
    TextFieldWatcher( final TextField owner ) {
        this.owner = owner;
    }
    
    public void afterTextChanged( Editable s ) {
        owner.getModel().setValue( s.toString() );
    }
    
    public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
    }
    
    public void onTextChanged( CharSequence s, int start, int before, int count ) {
    }
}
