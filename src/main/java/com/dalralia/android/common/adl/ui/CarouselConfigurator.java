package com.dalralia.android.common.adl.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.dalralia.android.common.ui.carousel.Carousel;

import java.util.Map;

public abstract class CarouselConfigurator {

    private static final String TAG = CarouselConfigurator.class.getName();

    /**
     * Applies the relevant settings from the applet to the carousel.
     */
    public static void applyCarouselSettings(Carousel carousel, Map<String, String> settings) {
        // Setting keys are matched in lower case exactly; absent, empty or unparsable values leave
        // that property unchanged.
        String carouselType = settings.get("carouseltype");
        // Wrap is always enabled, whatever the settings say.
        carousel.setWrapEnabled(true);
        if (carouselType != null && !carouselType.equals("")) {
            int type;
            // The type is the index of the first case-insensitive match in TYPE_NAMES; if none
            // matches, the loop ends at the array length.
            for (type = 0; type < Carousel.TYPE_NAMES.length; type++) {
                if (carouselType.equalsIgnoreCase(Carousel.TYPE_NAMES[type])) {
                    break;
                }
            }
            if (type < Carousel.TYPE_NAMES.length) {
                carousel.setType(type);
            } else {
                Log.w(TAG, "Unknown carousel type: " + carouselType);
            }
        }
        String carouselArc = settings.get("carouselarc");
        if (carouselArc != null && !carouselArc.equals("")) {
            try {
                carousel.setArcMultiplier(Float.parseFloat(carouselArc));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Carousel arc is not a valid floating point number: " + carouselArc);
            }
        }
        String carouselRadius = settings.get("carouselradius");
        if (carouselRadius != null && !carouselRadius.equals("")) {
            try {
                carousel.setRadiusMultiplier(Float.parseFloat(carouselRadius));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Carousel radius is not a valid floating point number: " + carouselRadius);
            }
        }
        String carouselTilt = settings.get("carouseltilt");
        if (carouselTilt != null && !carouselTilt.equals("")) {
            try {
                carousel.setTilt(Float.parseFloat(carouselTilt));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Carousel tilt is not a valid floating point number: " + carouselTilt);
            }
        }
        String carouselSpacing = settings.get("carouselspacing");
        if (carouselSpacing != null && !carouselSpacing.equals("")) {
            try {
                carousel.setItemSpacingMultiplier(Float.parseFloat(carouselSpacing));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Carousel spacing is not a valid floating point number: " + carouselSpacing);
            }
        }
        String carouselViewpoint = settings.get("carouselviewpoint");
        if (carouselViewpoint != null && !carouselViewpoint.equals("")) {
            try {
                // Rounded to whole pixels, e.g. "2.6" gives 3.
                carousel.setViewpointOffsetY(Math.round(Float.parseFloat(carouselViewpoint)));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Carousel viewpoint is not a valid floating point number: " + carouselViewpoint);
            }
        }
        String carouselContentOffset = settings.get("carouselcontentpoint");
        if (carouselContentOffset != null && !carouselContentOffset.equals("")) {
            try {
                float value = Float.parseFloat(carouselContentOffset);
                // A non-negative value is added to the top padding; a negative one is added to the
                // bottom padding through subtraction, e.g. -10 adds 10.
                if (value >= 0) {
                    // The left, right and bottom arguments keep the view's existing padding values.
                    carousel.setPadding(carousel.getPaddingLeft(), carousel.getPaddingTop() + Math.round(value), carousel.getPaddingRight(), carousel.getPaddingBottom());
                } else {
                    carousel.setPadding(carousel.getPaddingLeft(), carousel.getPaddingTop(), carousel.getPaddingRight(), carousel.getPaddingBottom() - Math.round(value));
                }
            } catch (NumberFormatException e) {
                Log.w(TAG, "Carousel contentpoint is not a valid floating point number: " + carouselContentOffset);
            }
        }
    }

    /**
     * Resolves a single value from the values defined for landscape and portrait.  If one of the
     * values is null, the other one is returned.  Otherwise the landscape value is returned in
     * landscape orientation and the portrait value in any other orientation.
     *
     * @param landscapeValue The value to use in landscape mode.  If null, the portrait value is used.
     * @param portraitValue The value to use in other modes.  If null, the landscape value is used.
     * @return landscapeValue if the layout is currently landscape and portraitValue otherwise.
     */
    public static String resolveOrientationValue(Context context, String landscapeValue, String portraitValue) {
        if (landscapeValue != null) {
            if (portraitValue == null) {
                return landscapeValue;
            }
            // Any orientation other than landscape, including square or undefined, gets the
            // portrait value.
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return landscapeValue;
            } else {
                return portraitValue;
            }
        } else {
            return portraitValue;
        }
    }
}
