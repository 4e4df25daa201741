/*
 * Background task that loads a BuildConfig from the given path and then has ItemFilterActivity
 * build its form from that config plus the Bundle given at construction. runInBackground writes
 * the config field and deliverResult reads it, so the load must finish first. On failure, the
 * activity shows the error message instead of the form.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.os.Bundle;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class ItemFilterLoadTask extends AdlTask {
        private String path;
        /**
         * Kept exactly as given and passed unread to buildForm; this task never looks inside the
         * Bundle.
         */
        private Bundle extras;

        public ItemFilterLoadTask(String path, Bundle extras) {
                this.path = path;
                this.extras = extras;
        }

        private BuildConfig config;

        @Override
        public void runInBackground() throws IOException, ParserConfigurationException, SAXException {
                config = BuildConfig.load(path, true);
        }

        @Override
        public void deliverResult(Activity activity) {
                ItemFilterActivity filterActivity = (ItemFilterActivity)activity;
                if (getError() == null) {
                        filterActivity.showContent();
                        filterActivity.buildForm(config, extras);
                } else {
                        filterActivity.showError(ErrorMessages.getMessage(getError()));
                }
        }
}
