/*
 * Supplies default button labels, a cancelable form and error text for FormPlugin implementations,
 * and leaves building, loading, reading and submitting the form to subclasses.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import com.dalralia.android.common.util.ErrorMessages;

public abstract class DefaultFormPlugin implements FormPlugin {
    
    @Override
    public String getSubmitText() {
        return "Submit";
    }

    @Override
    public String getCancelText() {
        return "Cancel";
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    
    @Override
    public String getSubmittingText() {
        return "Submitting";
    }
    
    public String getSubmitErrorPrefix() {
        return "Error submitting data: ";
    }

    @Override
    public String toErrorMessage(Exception e) {
        // A FormException carries text meant for the user, so it is shown as is; any other
        // exception is converted by ErrorMessages.
        return e instanceof FormException ? e.getMessage() : ErrorMessages.getMessage(e);
    }

}
