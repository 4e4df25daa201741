/*
 * Represents one row of the applet picker: an applet from the current account, optionally narrowed
 * to one of its screens. Entries come either from a spec string naming applets and screens, or
 * from the account's applet list minus hidden applets. The accessors return applet-level or
 * screen-level values depending on whether a screen is set.
 */
package com.dalralia.android.common.adl.ui.applet;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An object representing an entry in the list of
 * selectable applets.
 */
public class AppletEntry  {

    private Applet applet;
    private Screen screen;

    /**
     * The spec is "shortName" or "shortName;screenName", and parts after the second are ignored.
     * The applet is the first in the account list whose short name matches exactly. An unknown
     * applet or screen name throws IllegalArgumentException.
     */
    public AppletEntry(String spec) {
        List parts = StringUtils.split(spec, ";", true);

        String appletName = (String) parts.get(0);
        List<Applet> applets = AdlApp.getInstance().getAccount().getApplets();
        for (Applet a : applets) {
            if (a.getShortName().equals(appletName)) {
                applet = a;
                break;
            }
        }

        if (applet == null) {
            throw new IllegalArgumentException(
                    "Unable to find applet named " + appletName);
        }

        if (parts.size() > 1) {
            String screenName = (String) parts.get(1);

            screen = applet.getScreen(screenName);
            if (screen == null) {
                throw new IllegalArgumentException(
                        "Unable to find screen named " + screenName +
                        " in applet named " + appletName);
            }
        }
    }

    public AppletEntry(Applet applet, Screen screen) {
        this.applet = applet;
        this.screen = screen;
    }

    public Applet getApplet() {
        return applet;
    }

    public Screen getScreen() {
        return screen;
    }

    public String getName() {
        return screen == null ? applet.getName() : screen.getName();
    }

    public String getAppletDescription() {
        return screen == null ? applet.getValue("applet-description") : null;
    }

    /**
     * Returns an icon URL, not text. Applet entries use the applet's portrait screens URL and
     * screen entries use the screen's portrait icon. Empty strings become null, so callers test
     * only for null.
     */
    public String getDescription() {
        String url = null;

        if (screen == null) {
            if (applet.getScreensPortraitUrl() != null
                    && !applet.getScreensPortraitUrl().equals("")) {
                url = applet.getScreensPortraitUrl();
            }
        } else {
            if (screen.getIconPortrait() != null
                    && !screen.getIconPortrait().equals("")) {
                url = screen.getIconPortrait();
            }
        }

        return url;
    }

    public String getIconName() {
        String name = applet.getValue("icon");
        if (name == null || name.equals("")) {
            name = "defaulticon.png";
        }
        return name;
    }

    public static List listApplets(String spec) {
        List<Applet> allApplets =
            AdlApp.getInstance().getAccount().getApplets();

        List applets = new ArrayList();
        // Without a spec, account applets are listed in account order. Applets the user cannot
        // access are skipped when the account value "hideunauthorizedapplets" is "1", and so are
        // applets whose own "hideappletlist" is "1".
        if (spec == null || spec.equals("")) {
            String hidden =
                AdlApp.getInstance().getAccount().
                    getValue("hideunauthorizedapplets");
            boolean hideUnauthorized = hidden != null && hidden.equals("1");

            for (Applet a : allApplets) {
                if (hideUnauthorized &&
                        !AdlApp.getInstance().getUserData()
                               .hasAccess(a.getAcl())) {
                    continue;
                }

                String hideInSelector = a.getValue("hideappletlist");
                boolean hidden2 = hideInSelector != null
                        && hideInSelector.equals("1");

                if (!hidden2) {
                    AppletEntry entry = new AppletEntry(a, null);
                    applets.add(entry);
                }
            }
        } else {
            // With a spec, entries follow its order: "news|mail;inbox" gives the news applet and
            // the inbox screen of mail. One unknown name makes the whole call throw.
            List<String> entries = StringUtils.split(spec, "|", true);

            for (String e : entries) {
                AppletEntry entry = new AppletEntry(e);
                applets.add(entry);
            }
        }

        return applets;
    }
}
