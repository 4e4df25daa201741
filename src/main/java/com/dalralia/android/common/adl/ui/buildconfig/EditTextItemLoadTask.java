/*
 * Background task that loads a BuildConfig from the given path and passes it to
 * EditTextItemActivity.loadConfig. The config field is filled in runInBackground and read in
 * deliverResult, so delivery relies on the load having run first. If the task reports an error,
 * the activity shows its message instead.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class EditTextItemLoadTask extends AdlTask {
        private String path;

        public EditTextItemLoadTask(String path) {
                this.path = path;
        }

        private BuildConfig config;

        @Override
        public void runInBackground() throws IOException, ParserConfigurationException, SAXException {
                config = BuildConfig.load(path, true);
        }

        @Override
        public void deliverResult(Activity activity) {
                EditTextItemActivity editTextItemActivity = (EditTextItemActivity)activity;
                // Success path: the content is revealed first and then filled from the config. The
                // error path shows only the message.
                if (getError() == null) {
                        editTextItemActivity.showContent();
                        editTextItemActivity.loadConfig(config);
                } else {
                        editTextItemActivity.showError(ErrorMessages.getMessage(getError()));
                }
        }
}
