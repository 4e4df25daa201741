/*
 * Loads a selector configuration off the UI thread and hands it to the selector activity.
 * runInBackground goes through the shared cache, so a configuration already in memory is not
 * parsed again. deliverResult then shows either the selector, with the arguments given to the
 * constructor, or an error message.
 */
package com.dalralia.android.common.adl.ui.applet;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.dalralia.android.common.adl.ui.activity.AdlTask;
import com.dalralia.android.common.util.ErrorMessages;

/**
 * Asynchronous task to load an applet selector configuration.
 */
class AppletLoadTask extends AdlTask {

    private String appletId;
    private Bundle args;
    private AppletConfig config;

    public AppletLoadTask (String appletId, Bundle args) {
        this.appletId = appletId;
        this.args = args;
    }

    @Override
    public void runInBackground()
            throws IOException, ParserConfigurationException, SAXException {
        config = AppletConfigCache.getInstance().load(appletId);
    }

    @Override
    public void deliverResult(Activity a) {
        AppletSelectorActivity activity = (AppletSelectorActivity) a;

        // A null error means the load succeeded; the content view is shown before the selector is
        // built.
        if (getError() == null) {
            activity.showContent();
            activity.showSelector(config, args);
        } else {
            activity.showError(
                ErrorMessages.getMessage(getError()));
        }
    }
}
