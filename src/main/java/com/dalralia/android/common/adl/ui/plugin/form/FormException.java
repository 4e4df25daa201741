/*
 * Checked exception whose message DefaultFormPlugin.toErrorMessage shows unchanged in the form's
 * error view.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

public class FormException extends Exception {

    public FormException(String errorMessage) {
        super(errorMessage);
    }

}
