/*
 * Radio button styled as one segment of a segmented control: no radio indicator, and a background
 * of four vertical-gradient rounded rectangles chosen by pressed, focused and checked state.
 * Colors, stroke and corner radius come from styleable attributes. Which corners are rounded can
 * be set or, by default, worked out from the button's place among its parent's children, so the
 * background is built on first measure rather than in the constructor.
 */
package com.dalralia.android.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dalralia.android.common.StyleableRes;

public class SegmentedControlButton extends RadioButton {
    
    private int checkedTopColor;
    
    private int checkedBottomColor;
    
    private int uncheckedTopColor;
    
    private int uncheckedBottomColor;
    
    private int focusedTopColor;
    
    private int focusedBottomColor;

    private int pressedTopColor;
    
    private int pressedBottomColor;

    private int strokeColor;
    
    private int strokeWidth;
    
    private int cornerRadius;
    
    private int cornerPosition;
    
    /**
     * Built once and cached, so a later move among siblings does not rebuild it.
     */
    private Drawable background;

    public SegmentedControlButton(Context context) {
        this(context, null);
    }
    
    public SegmentedControlButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
	public SegmentedControlButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
        this.readAttributes(context, attrs, defStyle);
        this.setFocusable(true);
        this.setClickable(true);
        this.setButtonDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Deferred to measure because the constructor runs before the button has a parent, so
        // automatic corner placement would always see no parent and round all four corners.
        if (this.background == null) {
            this.background = this.buildBackground();
        }
        this.setBackgroundDrawable(this.background);
        this.setButtonDrawable(null);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
    	// Attribute indices 0 to 7 are top and bottom gradient colors for checked, unchecked,
    	// focused and pressed; 8 and 9 are stroke color and width (1 px default); 10 is corner
    	// radius (8 px); 11 is corner position, default 4 meaning automatic.
    	final TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.SegmentedControlButton, defStyle, 0);
        this.checkedTopColor = a.getColor(0, 0xFF6A91BF);
        this.checkedBottomColor = a.getColor(1, 0xFFABC1DA);
        this.uncheckedTopColor = a.getColor(2, 0xFFF4F4F4);
        this.uncheckedBottomColor = a.getColor(3, 0xFFB8B8B8);
        this.focusedTopColor = a.getColor(4, 0xFFE96000);
        this.focusedBottomColor = a.getColor(5, 0xFFFFAE57);
        this.pressedTopColor = a.getColor(6, 0xFFE99B00);
        this.pressedBottomColor = a.getColor(7, 0xFFFFDD69);
        this.strokeColor = a.getColor(8, 0xFF000000);
        this.strokeWidth = a.getDimensionPixelSize(9, 1);
        this.cornerRadius = a.getDimensionPixelSize(10, 8);
        this.cornerPosition = a.getInt(11, 4);
        a.recycle();
    }

    private Drawable buildBackground() {
        float[] cornerRadii = this.buildCornerRadii(this.cornerPosition, this.cornerRadius);
        GradientDrawable checked = this.buildGradient(this.checkedTopColor, this.checkedBottomColor, this.strokeWidth, this.strokeColor);
        checked.setCornerRadii(cornerRadii);
        GradientDrawable unchecked = this.buildGradient(this.uncheckedTopColor, this.uncheckedBottomColor, this.strokeWidth, this.strokeColor);
        unchecked.setCornerRadii(cornerRadii);
        GradientDrawable focused = this.buildGradient(this.focusedTopColor, this.focusedBottomColor, this.strokeWidth, this.strokeColor);
        focused.setCornerRadii(cornerRadii);
        GradientDrawable pressed = this.buildGradient(this.pressedTopColor, this.pressedBottomColor, this.strokeWidth, this.strokeColor);
        pressed.setCornerRadii(cornerRadii);
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so pressed wins over focused, focused
        // over checked, and the empty state set catches everything else as unchecked.
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
        drawable.addState(new int[] { android.R.attr.state_focused }, focused);
        drawable.addState(new int[] { android.R.attr.state_checked }, checked);
        drawable.addState(new int[] { }, unchecked);
        return drawable;
    }

    private float[] buildCornerRadii(int cornerPosition, int cornerRadius) {
        float[] radii;
        // Position 4 means automatic, and computeCornerPosition replaces it from the parent
        // layout.
        if (cornerPosition == 4) {
            cornerPosition = this.computeCornerPosition();
        }
        // Radii pairs run top-left, top-right, bottom-right, bottom-left: 1 rounds the left side,
        // 3 the right side, 2 none, and any other value all four corners.
        switch (cornerPosition) {
        case 1:
            radii = new float[] { cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius };
            break;
        case 3:
            radii = new float[] { 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0 };
            break;
        case 2:
            radii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
            break;
        default:
            radii = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
            break;
        }
        return radii;
    }

    private GradientDrawable buildGradient(int topColor, int bottomColor, int strokeWidth, int strokeColor) {
        // The top color blends into the bottom color, and every state shares the same stroke.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { topColor, bottomColor });
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    private int computeCornerPosition() {
        // Gives 0 (all corners) with no ViewGroup parent or as an only child, 1 for the first
        // child, 3 for the last and 2 in between; three buttons in a row get 1, 2 and 3.
        int cornerPosition = 0;
        if (this.getParent() != null && this.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) this.getParent();
            boolean first = this == parent.getChildAt(0);
            boolean last = this == parent.getChildAt(parent.getChildCount() - 1);
            if (first) {
                if (!last) {
                    cornerPosition = 1;
                }
            } else if (last) {
                cornerPosition = 3;
            } else {
                cornerPosition = 2;
            }
        }
        return cornerPosition;
    }

}
