/*
 * Background task that loads a BuildConfig from the given path and hands it to EditConfigActivity.
 * runInBackground stores the parsed config in a field, and deliverResult later reads that field,
 * so the load must run before delivery. On error, the activity shows a readable message instead of
 * the content.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class EditConfigLoadTask extends AdlTask {
        private String path;

        public EditConfigLoadTask(String path) {
                this.path = path;
        }

        private BuildConfig config;

        @Override
        public void runInBackground() throws IOException, ParserConfigurationException, SAXException {
                // I/O and XML parse exceptions are thrown out of this method. deliverResult then
                // checks getError to choose between showing the config and showing the error.
                config = BuildConfig.load(path, true);
        }

        @Override
        public void deliverResult(Activity activity) {
                EditConfigActivity editConfigActivity = (EditConfigActivity)activity;
                // The content view is shown before the config is set, so the config is applied to
                // views that are already visible.
                if (getError() == null) {
                        editConfigActivity.showContent();
                        editConfigActivity.setConfig(config);
                } else {
                        editConfigActivity.showError(ErrorMessages.getMessage(getError()));
                }
        }
}
