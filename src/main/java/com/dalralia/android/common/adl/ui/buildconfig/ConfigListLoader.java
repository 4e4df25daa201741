/*
 * Background task that makes sure the shared SpecRepository is loaded. On delivery it either has
 * the ConfigListActivity refresh or shows a message for the recorded error. deliverResult casts
 * the activity it is given without checking, so that activity must be a ConfigListActivity.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A background task that makes sure the spec repository is loaded.
 */
class ConfigListLoader extends AdlTask {

    public ConfigListLoader() {}
    
    @Override
    public void deliverResult(Activity activity) {
        final ConfigListActivity configListActivity = (ConfigListActivity) activity;
        if(super.getError() == null) {
            configListActivity.refresh();
        } else {
            configListActivity.showError(ErrorMessages.getMessage(super.getError()));
        }
    }

    @Override
    public void runInBackground() throws IOException, ParserConfigurationException, SAXException {
        SpecRepository specRepository = SpecRepository.getInstance();
        specRepository.ensureLoaded();
    }
}
