/*
 * Background task that loads a BuildConfig from the given path and binds it into
 * ItemPickerActivity. The config field is set in runInBackground and read in deliverResult, so
 * delivery relies on the load having run first. If the task reports an error, the activity shows
 * the message instead.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class ItemPickerLoadTask extends AdlTask {
        private String path;

        public ItemPickerLoadTask(String path) {
                this.path = path;
        }

        private BuildConfig config;

        @Override
        public void runInBackground() throws IOException, ParserConfigurationException, SAXException {
                config = BuildConfig.load(path, true);
        }

        @Override
        public void deliverResult(Activity activity) {
                ItemPickerActivity itemPickerActivity = (ItemPickerActivity)activity;
                // On success the content is shown before bindConfig runs, so binding fills views
                // that are already visible.
                if (getError() == null) {
                        itemPickerActivity.showContent();
                        itemPickerActivity.bindConfig(config);
                } else {
                        itemPickerActivity.showError(ErrorMessages.getMessage(getError()));
                }
        }
}
