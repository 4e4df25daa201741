/*
 * Builds a BuildConfig off the main flow and hands it to the picker activity. runInBackground
 * loads with reload true, so SpecRepository reads specs instead of relying on its cache.
 * deliverResult then shows the content and passes the config, which may be null when load finds no
 * spec, or shows the message for the recorded error.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class ConfigLoadTask extends AdlTask {

    private BuildConfig config;
    private String specName;
    
    public ConfigLoadTask(final String specName) {
        this.specName = specName;
    }

    @Override
    public void runInBackground()
        throws IOException, ParserConfigurationException, SAXException {

        config = BuildConfig.load(specName, true);
    }

    @Override
    public void deliverResult(final Activity activity) {
        final BaseItemListPickerActivity configActivity =
            (BaseItemListPickerActivity)activity;

        if (getError() == null) {
            configActivity.showContent();
            configActivity.setConfig(config);
        } else {
            configActivity.showError(ErrorMessages.getMessage(getError()));
        }
    }

}
