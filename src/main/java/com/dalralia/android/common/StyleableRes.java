/*
 * Pairs three int arrays of attribute ids with index constants giving each attribute's position in
 * its array. Each constant is read against the array sharing its prefix, so PageControl_spacing is
 * 2 because spacing is the third entry of PageControl. Reordering, inserting or removing an array
 * entry without renumbering the constants makes later constants point at different attributes.
 */
package com.dalralia.android.common;

// Styleable attribute indices and arrays
public final class StyleableRes {

    // PageControl
    public static final int PageControl_color = 0;
    public static final int PageControl_dotSize = 1;
    public static final int PageControl_spacing = 2;
    public static final int PageControl_numPages = 3;
    /**
     * 4 is the last position, matching currentPage at the end of the five-entry PageControl array.
     */
    public static final int PageControl_currentPage = 4;
    // SegmentedControlButton
    public static final int SegmentedControlButton_gradientColorOnStart = 0;
    public static final int SegmentedControlButton_gradientColorOnEnd = 1;
    public static final int SegmentedControlButton_gradientColorOffStart = 2;
    public static final int SegmentedControlButton_gradientColorOffEnd = 3;
    public static final int SegmentedControlButton_gradientColorSelectedStart = 4;
    public static final int SegmentedControlButton_gradientColorSelectedEnd = 5;
    public static final int SegmentedControlButton_gradientColorPressedStart = 6;
    public static final int SegmentedControlButton_gradientColorPressedEnd = 7;
    public static final int SegmentedControlButton_strokeColor = 8;
    public static final int SegmentedControlButton_strokeWidth = 9;
    public static final int SegmentedControlButton_cornerRadius = 10;
    /**
     * 11 is the last position, matching position as the twelfth and final entry of
     * SegmentedControlButton.
     */
    public static final int SegmentedControlButton_position = 11;
    // Carousel
    public static final int Carousel_viewpointOffsetX = 12;
    public static final int Carousel_viewpointOffsetY = 13;
    /**
     * The Carousel constants are not declared in array order, but each value still matches its
     * entry's position. For example, angle is 8 because it is the ninth entry, after gravity,
     * animationDuration and six app attributes.
     */
    public static final int Carousel_angle = 8;
    /**
     * Positions 0 and 1 point at the two framework attributes, android.R.attr.gravity and
     * android.R.attr.animationDuration, which open the Carousel array ahead of the app's own
     * attribute ids.
     */
    public static final int Carousel_android_gravity = 0;
    public static final int Carousel_android_animationDuration = 1;
    public static final int Carousel_arc = 6;
    public static final int Carousel_arcMultiplier = 7;
    public static final int Carousel_itemSpacing = 4;
    public static final int Carousel_itemSpacingMultiplier = 5;
    public static final int Carousel_radius = 10;
    public static final int Carousel_radiusMultiplier = 11;
    public static final int Carousel_tilt = 9;
    /**
     * type is 2 because it is the first app-defined attribute, directly after the two framework
     * entries.
     */
    public static final int Carousel_type = 2;
    public static final int Carousel_wrapEnabled = 3;
    // Attribute arrays
    // PageControl
    public static final int[] PageControl = {
            2130771980, // color
            2130771981, // dotSize
            2130771982, // spacing
            2130771983, // numPages
            2130771984 // currentPage
    };
    // SegmentedControlButton
    public static final int[] SegmentedControlButton = {
            2130771968, // gradientColorOnStart
            2130771969, // gradientColorOnEnd
            2130771970, // gradientColorOffStart
            2130771971, // gradientColorOffEnd
            2130771972, // gradientColorSelectedStart
            2130771973, // gradientColorSelectedEnd
            2130771974, // gradientColorPressedStart
            2130771975, // gradientColorPressedEnd
            2130771976, // strokeColor
            2130771977, // strokeWidth
            2130771978, // cornerRadius
            2130771979 // position
    };
    // Carousel
    public static final int[] Carousel = {
            android.R.attr.gravity, // Gravity
            android.R.attr.animationDuration, // Animation duration
            2130771985, // type
            2130771986, // wrapEnabled
            2130771987, // itemSpacing
            2130771988, // itemSpacingMultiplier
            2130771989, // arc
            2130771990, // arcMultiplier
            2130771991, // angle
            2130771992, // tilt
            2130771993, // radius
            2130771994, // radiusMultiplier
            2130771995, // viewpointOffsetX
            2130771996 // viewpointOffsetY
    };
}
