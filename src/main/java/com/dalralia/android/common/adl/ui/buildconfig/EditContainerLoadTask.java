/*
 * Background task that loads a BuildConfig from the given path and passes it to
 * EditContainerActivity.showConfig. runInBackground writes the config field and deliverResult
 * reads it, so delivery depends on the load having run first. If getError is set, the activity
 * shows the error message instead.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class EditContainerLoadTask extends AdlTask {
        private String path;

        public EditContainerLoadTask(String path) {
                this.path = path;
        }

        private BuildConfig config;

        @Override
        public void runInBackground() throws IOException, ParserConfigurationException, SAXException {
                config = BuildConfig.load(path, true);
        }

        @Override
        public void deliverResult(Activity activity) {
                EditContainerActivity editContainerActivity = (EditContainerActivity)activity;
                // This is the only branch in which the loaded config is handed on; on error the
                // config field is left unused.
                if (getError() == null) {
                        editContainerActivity.showContent();
                        editContainerActivity.showConfig(config);
                } else {
                        editContainerActivity.showError(ErrorMessages.getMessage(getError()));
                }
        }
}
