/*
 * Runs the plugin's loadData, then on delivery either restores the form from the Bundle captured
 * in onCreate or shows the load error.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.app.Activity;
import android.os.Bundle;

import com.dalralia.android.common.adl.ui.activity.AdlTask;

class LoadFormTask extends AdlTask {
    private FormPlugin form;
    private Bundle state;
    
    public LoadFormTask(FormPlugin form, Bundle state) {
        this.form = form;
        this.state = state;
    }
    
    @Override
    public void runInBackground() {
        form.loadData();
    }

    @Override
    public void deliverResult(Activity activity) {
        FormPluginActivity formPluginActivity = (FormPluginActivity)activity;
        // A null state still clears the form through restoreForm.
        if (getError() == null) {
            formPluginActivity.restoreForm(state);
        } else {
            formPluginActivity.showError(form.toErrorMessage(getError()));
        }
    }
}
