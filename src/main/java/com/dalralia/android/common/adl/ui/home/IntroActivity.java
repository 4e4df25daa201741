package com.dalralia.android.common.adl.ui.home;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Intro splash screen activity.
 */
public class IntroActivity extends AdlActivity {

    /**
     * Returns the layout ID for this activity.
     *
     * @return The layout ID, based on the intro 'type' attribute.
     */
    public int getLayoutId() {
        int layoutId;

        // The applet store key selects the intro type; null means web. This must match the branch
        // in onCreate.
        String mode = AdlApp.getInstance().getAppletStore().getIntroType();
        if (mode == null || mode.equalsIgnoreCase("web")) {
            layoutId= LayoutIds.intro_web;
        } else if (mode.equalsIgnoreCase("image")) {
            layoutId = LayoutIds.intro_image;
        } else {
            throw new IllegalArgumentException("Unknown value for type parameter " +
                    "in intro element: " + AdlApp.getInstance().getAppletStore().getIntroType());
        }

        return layoutId;
    }

    protected boolean isInitEnabled() {
        String showTitleBar = AdlApp.getInstance().getAppletStore().getValue("showAppletTitleBar");
        // Only the exact string "1" turns this on.
        return showTitleBar != null && showTitleBar.equals("1");
    }

    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        String mode = AdlApp.getInstance().getAppletStore().getIntroType();
        if (mode == null || mode.equalsIgnoreCase("web")) {
            setupWebIntro();
        } else if (mode.equalsIgnoreCase("image")) {
            setupImageIntro();
        } else {
            throw new IllegalArgumentException("Unknown value for type parameter " +
                "in intro element: " + AdlApp.getInstance().getAppletStore().getIntroType());
        }

        // The task runs on a Timer thread, not the UI thread.
        final Timer homeTaskTimer = new Timer();
        final TimerTask homeTask = new SplashTimerTask(this);

        // The intro time is in seconds and is clamped to 0 to 120 s; for example, 30
        // gives 30000 ms.
        long timeout = AdlApp.getInstance().getAppletStore().getIntroTime() * 1000;
        if (timeout < 0) {
            timeout = 0; // Open immediately
        }
        else if (timeout > 120000) {
            timeout = 120000; // Cap at 2 minutes
        }
        homeTaskTimer.schedule(homeTask, timeout);
    }

    protected void setupWebIntro() {
        final WebView web = (WebView) findViewById(ViewIds.web);
        web.setScrollBarStyle(0);
        web.getSettings().setJavaScriptEnabled(true);
        //Enable Zoom Controls
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setPluginsEnabled(true);
        // Stores the intro URL under a null key before the page loads.
        AdlApp.getInstance().createStorage().setValue(null, AdlApp.getInstance().getAppletStore().getIntroPortraitUrl());
        web.loadUrl(AdlApp.getInstance().getAppletStore().getIntroPortraitUrl());

  	    Button skipIntroButton = (Button) findViewById(ViewIds.skipButton);
        String skipButtonText = AdlApp.getInstance().getAppletStore().getValue("intro-dismiss-button-label");
        if (skipButtonText != null && !skipButtonText.equals("")) {
            skipIntroButton.setText(skipButtonText);
        }
        skipIntroButton.setOnClickListener(new IntroSignUpClickListener(this));

        Button skipForeverButton = (Button) findViewById(ViewIds.skipAndDontShowAgainButton);
        String skipForeverButtonText = AdlApp.getInstance().getAppletStore().getValue("intro-dismiss-forever-button-label");
        if (skipForeverButtonText != null && !skipForeverButtonText.equals("")) {
            skipForeverButton.setText(skipForeverButtonText);
        }
        // The "skip forever" button uses a listener separate from the plain skip button.
        skipForeverButton.setOnClickListener(new IntroResetPasswordClickListener(this));
    }

    protected void setupImageIntro() {
        // The portrait URL is used in portrait and the landscape URL in landscape; if either is
        // null, the other is used.
        String imageUrl = chooseValue(this,
                AdlApp.getInstance().getAppletStore().getIntroLandscapeUrl(),
                AdlApp.getInstance().getAppletStore().getIntroPortraitUrl());
        ImageView image = (ImageView) findViewById(ViewIds.image);
        getDialogManager().loadImage(image, imageUrl);

  	    Button skipIntroButton = (Button) findViewById(ViewIds.skipButton);
        String skipButtonText = AdlApp.getInstance().getAppletStore().getValue("intro-dismiss-button-label");
        if (skipButtonText != null && !skipButtonText.equals("")) {
            skipIntroButton.setText(skipButtonText);
        }
        skipIntroButton.setOnClickListener(new IntroSignUpAltClickListener(this));

        Button skipForeverButton = (Button) findViewById(ViewIds.skipAndDontShowAgainButton);
        String skipForeverButtonText = AdlApp.getInstance().getAppletStore().getValue("intro-dismiss-forever-button-label");
        if (skipForeverButtonText != null && !skipForeverButtonText.equals("")) {
            skipForeverButton.setText(skipForeverButtonText);
        }
        skipForeverButton.setOnClickListener(new IntroResetPasswordAltClickListener(this));
    }

    protected void finishIntro() {
        finish();
    }

    protected void skipIntroForApplet() {
        // The preference key is suffixed with the applet's short name, which HomeActivity reads, so
        // the skip is remembered per applet.
        AdlApp.getInstance().getPrefs().putBoolean("skipIntroForApplet." +
                AdlApp.getInstance().getAppletStore().getShortName(), true);
        finish();
    }

    /**
     * Chooses a value according to the device orientation: the first value is used in
     * landscape or when the second value is null, otherwise the second value.
     *
     * @param baseValue The value used in landscape, possibly null.
     * @param landscapeValue The value used otherwise, possibly null.
     * @return The chosen value, possibly null.
     */
    private static String chooseValue(Context context, String baseValue, String landscapeValue) {
        if (baseValue != null) {
            if (landscapeValue == null) {
                landscapeValue = baseValue;
            } else {
                if (context.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    landscapeValue = baseValue;
                }
            }
        }
        return landscapeValue;
    }


}
