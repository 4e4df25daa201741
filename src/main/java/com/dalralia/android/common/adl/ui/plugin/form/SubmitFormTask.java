/*
 * Passes the Bundle saved at submit time to the plugin's submitForm, then either tells the
 * activity the submit completed or shows the error through the plugin's toErrorMessage.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.app.Activity;
import android.os.Bundle;

import com.dalralia.android.common.adl.ui.activity.AdlTask;

class SubmitFormTask extends AdlTask {
    private FormPlugin form;
    private Bundle state;

    public SubmitFormTask(FormPlugin form, Bundle state) {
        this.form = form;
        this.state = state;
    }
    
    @Override
    public void runInBackground() {
        form.submitForm(state);
    }

    @Override
    public void deliverResult(Activity activity) {
        FormPluginActivity formPluginActivity = (FormPluginActivity)activity;
        // onSubmitCompleted is reached only when submitForm finished without an error.
        if (getError() == null) {
            formPluginActivity.onSubmitCompleted();
        } else {
            formPluginActivity.showError(form.toErrorMessage(getError()));
        }
    }
}
