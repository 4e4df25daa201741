/*
 * Renders an applet screen as a grid of icons for its linked screens, over a background image
 * picked for the current orientation. onCreate resolves the screen from the adlScreen extra and
 * reads its flags, where a flag counts as set only for the string "1". applyBackground and
 * buildGrid then fill the view: hidden linked screens are skipped, and filler entries become blank
 * cells.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.CarouselConfigurator;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ui.view.IconGridLayout;

public class GridAdlScreenActivity extends AdlActivity {

    @Override
    public int getLayoutId() {
        return LayoutIds.adl_screen_grid;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String t = intent.getStringExtra("title");
        String adlKey = intent.getStringExtra("adlScreen");
        Screen screen = AdlApp.getInstance().getAppletStore().getScreen(adlKey);

        String hideLabelsPref = screen.getValue("hidelabels");
        boolean hideLabels = hideLabelsPref != null && hideLabelsPref.equals("1");
        
        String disableIconShadowPref = screen.getValue("disable-icon-shadow");
        boolean disableIconShadow = disableIconShadowPref != null && disableIconShadowPref.equals("1");

        if (t != null) {
            setTitle(t);
        }

        // Fallback kept when the applet has no foreground value or it fails to parse; the result
        // is passed on to buildGrid.
        int themeColor = 0xdeadbeef;
        Applet app = AdlApp.getInstance().getAppletStore();
        if (app.getScreensForeground() != null) {
            try {
                themeColor = AdlApp.parseColor(app.getScreensForeground());
            } catch (IllegalArgumentException e) {
                // Ignore
            }
        }

        applyBackground();
        buildGrid(screen, hideLabels, disableIconShadow, themeColor);
    }

    private void applyBackground() {
        View content = findViewById(ViewIds.content);
        // Black base colour is set before the background image load is requested.
        content.setBackgroundColor(0xff000000);

        // CarouselConfigurator chooses between the landscape and portrait URLs for the current
        // orientation.
        String bgUrl = CarouselConfigurator.resolveOrientationValue(
                this, AdlApp.getInstance().getAppletStore().getLandscapeUrl(), AdlApp.getInstance().getAppletStore().getPortraitUrl());
        getDialogManager().loadBackground(content, bgUrl);
    }

    private void buildGrid(Screen screen, boolean hideLabels, boolean disableIconShadow, int themeColor) {
        IconGridLayout revealGrid = (IconGridLayout) findViewById(ViewIds.grid);

        revealGrid.setShowLabels(!hideLabels);
        revealGrid.setShowShadow(!disableIconShadow);
        // Clearing first keeps a rebuild from duplicating icons.
        revealGrid.removeAllViews();

        // The types "cross" and "plus" (any case) each pick a fixed item layout; any other type
        // uses layout 0 with the screen's own column count.
        if ((screen.getType().equalsIgnoreCase("cross"))) {
            revealGrid.setItemLayout(2);
        } else if ((screen.getType().equalsIgnoreCase("plus"))) {
            revealGrid.setItemLayout(1);
        } else {
            revealGrid.setItemLayout(0);
            revealGrid.setNumColumns(screen.getGridColumns());
        }

        for (final Screen linkedScreen : screen.getLinkedScreens()) {

            // Each flag is on only for the exact string "1"; any other value or a missing key
            // means off.
            String hiddenPref = linkedScreen.getValue("hidden");
            boolean hidden = hiddenPref != null && hiddenPref.equals("1");
            String hideLblPref = linkedScreen.getValue("hidelabels");
            boolean labelHidden = hideLblPref != null && hideLblPref.equals("1");
            String disablePref = linkedScreen.getValue("disableaction");
            boolean disableAction = disablePref != null && disablePref.equals("1");

            if (!hidden) {
                if (linkedScreen.getType().equalsIgnoreCase("filler")) {
                    revealGrid.addEmptyItem();
                } else {
                    String icon = CarouselConfigurator.resolveOrientationValue(
                            revealGrid.getContext(), linkedScreen.getIconLandscape(), linkedScreen.getIconPortrait());
                    // disableaction keeps the icon but gives it no click listener, and hidelabels
                    // passes an empty label.
                    revealGrid.addItem(
                            icon, 0, labelHidden ? "" : linkedScreen.getName(), disableAction ? null : new GridItemClickListener(
                                    this, linkedScreen));
                }
            }
        }

        // Called once, after all items including filler cells have been added.
        revealGrid.fillRow();
    }
}
