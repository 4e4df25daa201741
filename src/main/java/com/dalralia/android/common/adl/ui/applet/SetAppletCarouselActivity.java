/*
 * Shows a set of applets in a carousel with an account-defined background and optional filter
 * buttons. onCreate sets the title, paints the background, builds the carousel and its
 * AppletCarouselAdapter, then adds one segmented button per filter name. setupFilters reads the
 * adapter, so setupCarousel must run first. showTitle updates the title label for an entry.
 * openApplet either starts HomeActivity and ends this screen, or starts the entry's screen through
 * the view controller.
 */
package com.dalralia.android.common.adl.ui.applet;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.CarouselConfigurator;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.ui.carousel.Carousel;
import com.dalralia.android.common.ui.view.SegmentedControlButton;
import com.dalralia.android.common.util.StringUtils;

import java.util.List;

public class SetAppletCarouselActivity extends AdlActivity {
    /**
     * Set by setupCarousel; setupFilters reads its collected filter names when the account gives
     * no filter order.
     */
    AppletCarouselAdapter adapter;

    @Override
    public int getLayoutId() {
        return LayoutIds.set_applet_carousel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String appletList = intent.getStringExtra("applets");

        if (title != null) {
            setTitle(title);
        }

        applyBackground();

        setupCarousel(appletList);
        setupFilters();
    }

    private void applyBackground() {
        // Set the color background
        View contentView = findViewById(ViewIds.content);
        // Opaque black is the fallback when the account has no "carouselbgcolor" value or the
        // value fails to parse.
        int bgColor = 0xff000000;
        String backgroundColor = AdlApp.getInstance().getAccount().getValue("carouselbgcolor");
        if (backgroundColor != null && !backgroundColor.equals("")) {
            try {
                bgColor = AdlApp.parseColor(backgroundColor);
            } catch (IllegalArgumentException e) {
                // Ignore - leave the background black
            }
        }
        contentView.setBackgroundColor(bgColor);
        // Load the background image
        String backgroundImage = AdlApp.getInstance().getAccount().getValue("carouselbg");
        // A "carouselbg" image, when set, is loaded into the same content view through the dialog
        // manager.
        if (backgroundImage != null && !backgroundImage.equals("")) {
            getDialogManager().loadBackground(contentView, backgroundImage);
        }
    }

    private void setupCarousel(String appletList) {
        // Setup the carousel
        Carousel carousel = (Carousel) findViewById(ViewIds.gallery);
        CarouselConfigurator.applyCarouselSettings(carousel, AdlApp.getInstance().getAccount().getProperties());
        carousel.setOnItemClickListener(new SetAppletCarouselItemClickListener(this));
        carousel.setOnItemSelectedListener(new SetAppletCarouselSelectionListener(this));

        adapter = new AppletCarouselAdapter(this, carousel, appletList);
        carousel.setAdapter(adapter);

        // Select the current applet, or the first item
        int position = adapter.findPosition(AdlApp.getInstance().getAppletStore());
        if (position >= 0) {
            carousel.setSelection(position);
        } else {
            showTitle((AppletEntry) null);
        }
    }

    /**
     * Entries with a screen show the screen name, and others show the applet name; null clears the
     * title.
     */
    void showTitle(AppletEntry entry) {
        TextView titleView = (TextView) findViewById(ViewIds.title);
        if (entry != null) {
            if (entry.getScreen() == null) {
                titleView.setText(entry.getApplet().getName());
            } else {
                titleView.setText(entry.getScreen().getName());
            }
        } else {
            titleView.setText("");
        }
    }

    /**
     * Both branches first load the applet by name. An applet-only entry starts HomeActivity with
     * the short name and FLAG_ACTIVITY_CLEAR_TOP, then finishes this activity. An entry with a
     * screen opens that screen and does not finish this activity.
     */
    void openApplet(AppletEntry entry) {
        if (entry.getScreen() == null) {
            AdlApp.getInstance().loadApplet(entry.getApplet().getName());

            // Start the applet
            Intent i = new Intent(this, HomeActivity.class);
            i.putExtra("applet", entry.getApplet().getShortName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else {
            AdlApp.getInstance().loadApplet(entry.getApplet().getName());
            AdlApp.getInstance().getViewController().startScreen(this, entry.getScreen());
        }
    }

    private void setupFilters() {
        List filterList = null;

        // An account "filterorder" value takes precedence and is used even when it holds a single
        // name. The collected list always starts with "All", so it is shown only when it has at
        // least one more name.
        String filterOrder = AdlApp.getInstance().getAccount().getValue("filterorder");
        if (filterOrder != null && !filterOrder.equals("")) {
            filterList = StringUtils.split(filterOrder, '|', true);
        } else {
            filterList = adapter.collectFilters();
            if (filterList.size() <= 1) {
                return;
            }
        }

        RadioGroup buttonGroup = (RadioGroup) findViewById(ViewIds.segmentedButtonGroup);
        buttonGroup.setVisibility(View.VISIBLE);

        // Vertical padding of 6dp and horizontal padding of 10dp are converted to pixels and
        // rounded by adding 0.5 before truncation. At density 1.5, 6dp gives 9.0 + 0.5, which
        // truncates to 9 px, and 10dp gives 15 px.
        int paddingV = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, getResources().getDisplayMetrics()) + 0.5f);
        int paddingH = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics()) + 0.5f);
        // Button ids start at 1 and follow list order, so check(1) below selects the first filter
        // name's button.
        int buttonIndex = 1;
        for (Object filter : filterList) {
            String filterName = (String) filter;
            SegmentedControlButton button = new SegmentedControlButton(this);
            button.setText(filterName);
            button.setId(buttonIndex);
            button.setPadding(paddingH, paddingV, paddingH, paddingV);
            button.setOnCheckedChangeListener(new CarouselCheckedChangeListener(this, filterName));
            button.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
            buttonGroup.addView(button);

            buttonIndex += 1;
        }
        buttonGroup.check(1);
    }
}
