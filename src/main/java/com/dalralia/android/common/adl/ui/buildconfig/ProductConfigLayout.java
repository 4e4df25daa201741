/*
 * Lays out one ContainerView per container of a root item on top of a background image. Each child
 * is placed at a rectangle given in the coordinate space of a bounds rectangle, scaled to the
 * space actually available. Measurement and layout share computeChildRect, so the sizes chosen in
 * onMeasure match the positions set in onLayout; with keepAspect the scaled area is centred along
 * the axis with room to spare. Config-change events from any container prune disallowed items from
 * all of them. Validation, picker wiring and config replacement walk the children in order and act
 * only on the ContainerView ones.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.ui.image.ImageLoader;
import com.dalralia.android.common.ui.image.ImageOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An android view that displays the containers of a product configuration.
 */
public class ProductConfigLayout extends ViewGroup {
    protected AdlActivity activity;
    protected BuildConfig store;
    protected Item rootConfig;
    protected Item selectedConfig;
    /**
     * Coordinate space of the container rectangles; when it is null or has no area, onMeasure
     * measures no children and reports 0 adjusted by the parent's spec.
     */
    protected Rect bounds;
    protected boolean editable;
    /**
     * Scales both axes by the smaller ratio and centres the result instead of stretching each axis
     * on its own.
     */
    protected boolean keepAspect;
    protected Map containerViews;

    public ProductConfigLayout(AdlActivity activity, BuildConfig store, Item rootConfig,
            Item selectedConfig, Rect bounds, boolean editable,
            boolean keepAspect, boolean useDialogMgr, boolean useRotation) {
        super(activity);
        
        this.activity = activity;
        this.store = store;
        this.rootConfig = rootConfig;
        this.selectedConfig = selectedConfig;
        this.bounds = bounds;
        this.editable = editable;
        this.keepAspect = keepAspect;
        
        String imageUrl = rootConfig.getProperty(
                ImageLoader.isLargeScreen(activity) ? "ipadimage" : "iphoneimage");
        
        ImageOptions options = new ImageOptions();
        // The top item's rotate-layout value is parsed as a double and rounded by adding 0.5 and
        // truncating, so 89.6 becomes 90; a non-numeric value leaves the rotation unset.
        if (useRotation)
        {
        	String rotation = store.getTopItem().getProperty("rotate-layout");
        	if (rotation != null && !rotation.equals(""))
        	{
        		try
        		{
        			options.setRotation((int)(Double.parseDouble(rotation)+0.5));
        		}
        		catch(NumberFormatException e)
        		{
        			
        		}
        	}
        }
        
        if (imageUrl != null) {
            activity.getDialogManager().loadBackground(this, imageUrl, options);
        }
        
        // The quantity badge is added before the container views, so it is drawn beneath them.
        if (useDialogMgr) {
            isConfigLoaded();
        }
        
        createContainerViews();
    }
    
    /**
     * Valid exactly when every selectable container validates; this also shows a toast and
     * moves focus on the first failure.
     */
    public boolean isValid() {
        return hasPowerItems();
    }
    
    /**
     * Only focusable container views get the click handler, each bound to the given activity and
     * request code.
     */
    public void startPicker(Activity activity, int requestCode) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if ((v instanceof ContainerView) && v.isFocusable()) {
                ContainerView cv = (ContainerView) v;
                cv.setOnClickListener(new ContainerClickListener(this, activity, requestCode));
            }
        }
    }
    
    /**
     * Resolves the current selection's path in the new spec and requires the item found there to
     * carry the root item's id. Otherwise it throws before touching the store, so a failed call
     * changes nothing. The store is replaced before the views update, and every container view
     * receives the new spec.
     */
    public void setConfig(Spec config) {
        Item newSelectedConfig = (Item) config.resolve(selectedConfig.getPath());
        if (newSelectedConfig == null || !newSelectedConfig.getId().equals(rootConfig.getId())) {
            throw new IllegalArgumentException("New configuration is incompatible with the old configuration.");
        }
        
        store.replaceConfig(config);
        this.selectedConfig = newSelectedConfig;
        
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof ContainerView) {
                ContainerView cv = (ContainerView) v;
                cv.updateConfig(config);
            }
        }
    }
    
    public void refresh() {
        ContainerView preselectedContainer = getPreselectedContainerView();
        if (preselectedContainer != null) {
            preselectedContainer.requestFocus();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        
        if (bounds != null && bounds.width() > 0 && bounds.height() > 0) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            // Padding is removed only from a non-zero size, so a zero axis stays zero for the
            // cases below.
            if (width > 0) { width -= getPaddingLeft() + getPaddingRight(); }
            if (height > 0) { height -= getPaddingTop() + getPaddingBottom(); }
            // With no size on either axis, the bounds are used at their natural size.
            if (width == 0 && height == 0) {
                width = bounds.width();
                height = bounds.height();
            }
            else if (keepAspect || width == 0 || height == 0) {
                if (width  == 0) {
                    width = height * 4;
                }
                else if (height == 0) {
                    height = width * 4;
                }
                
                double widthRatio = ((double) width) / bounds.width();
                double heightRatio = ((double) height) / bounds.height();
                double ratio = (widthRatio <= heightRatio ? widthRatio : heightRatio);
                width = (int) (bounds.width() * ratio + 0.5);
                height = (int) (bounds.height() * ratio + 0.5);
            }
    
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v.getVisibility() == GONE) continue;
                
                int widthSpec = 0;
                int heightSpec = 0;
                
                // Container views get exact specs for their scaled rectangles; a rectangle with no
                // area leaves both specs at 0, which MeasureSpec reads as UNSPECIFIED with size 0.
                if (v instanceof ContainerView) {
                    Rect r = computeChildRect((ContainerView) v, width, height);
                    if (r.width() > 0 && r.height() > 0) {
                        widthSpec = MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY);
                        heightSpec = MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY);
                    }
                }
                else {
                    widthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                            v.getLayoutParams().width);
                    heightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                            v.getLayoutParams().height);
                }
                
                measureChild(v, widthSpec, heightSpec);
            }
        }
        
        // Outside the bounds branch, width and height stay 0, so the reported size is 0 unless the
        // parent spec is EXACTLY.
        setMeasuredDimension(
                resolveMeasuredSize(widthMeasureSpec, width),
                resolveMeasuredSize(heightMeasureSpec, height));
    }

    /**
     * Recomputes each container's rectangle from the final size minus padding, matching the
     * measure pass, and shifts it by the left and top padding. Children whose rectangle has no
     * area are not laid out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int parentWidth = r - l - getPaddingLeft() - getPaddingRight();
        int parentHeight = b - t - getPaddingBottom() - getPaddingTop();
        
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.getVisibility() == GONE) continue;
            
            Rect r2;
            if (v instanceof ContainerView) {
                r2 = computeChildRect((ContainerView) v, parentWidth, parentHeight);
            }
            else {
                // Non-container children are pinned to the top-left and clipped to the available
                // area.
                r2 = new Rect(0, 0, Math.min(parentWidth, v.getMeasuredWidth()),
                                    Math.min(parentHeight, v.getMeasuredHeight()));
            }
            
            if (r2.width() > 0 && r2.height() > 0) {
                v.layout(r2.left + getPaddingLeft(), r2.top + getPaddingTop(),
                         r2.right + getPaddingLeft(), r2.bottom + getPaddingTop());
            }
        }
    }
    
    /**
     * Non-selectable containers are skipped, and the method returns true when there are no
     * container views.
     */
    public boolean hasPowerItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof ContainerView) {
                ContainerView cv = (ContainerView) v;
                if (cv.isSelectable())
                    try {
                        cv.getConfig().validate();
                    }
                    catch (ConfigException e)
                    {
                        cv.requestFocus();
                        
                        Toast toast = Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                        
                        return false;
                    }
            }
        }
        
        return true;
    }

    /**
     * Maps a container's rectangle from bounds coordinates into the given area, rounding each edge
     * to the nearest pixel. Example with keepAspect: bounds 400x300 into 800x900 gives ratios 2.0
     * and 3.0, both become 2.0, and the 600-pixel-high result is offset by (900 - 600) / 2 = 150
     * vertically.
     */
    private Rect computeChildRect(ContainerView container, int parentWidth, int parentHeight) {
        Rect r;
        if (bounds.width() > 0 && bounds.height() > 0) {
            double xRatio = ((double) parentWidth) / bounds.width();
            double yRatio = ((double) parentHeight) / bounds.height();
            int xOffset = 0;
            int yOffset = 0;
            
            if (keepAspect) {
                if (xRatio < yRatio) {
                    // scale to the width and center vertically
                    yOffset = (parentHeight - (int) (bounds.height() * xRatio + 0.5)) / 2;
                    yRatio = xRatio;
                }
                else {
                    // scale to the height and center horizontally
                    xOffset = (parentWidth - (int) (bounds.width() * yRatio + 0.5)) / 2;
                    xRatio = yRatio;
                }
            }
            
            Rect r2 = container.getRect();
            int left   = xOffset + (int) (r2.left   * xRatio + 0.5);
            int top    = yOffset + (int) (r2.top    * yRatio + 0.5);
            int right  = xOffset + (int) (r2.right  * xRatio + 0.5);
            int bottom = yOffset + (int) (r2.bottom * yRatio + 0.5);
            
            r = new Rect(left, top, right, bottom);
        }
        else {
            // Bounds with no area yield an empty rectangle, which both callers treat as "do not
            // size or place".
            r = new Rect(0, 0, 0, 0);
        }
        
        return r;
    }

    /**
     * Adds a white-text badge with the selected item's quantity as an ordinary child, sized by its
     * layout params in onMeasure and pinned top-left in onLayout.
     */
    private void isConfigLoaded() {
        TextView badge = new TextView(getContext());
        badge.setBackgroundResource(DrawableIds.badge_background);
        badge.setText("" + selectedConfig.getQuantity());
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(10);
        badge.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(badge);
    }

    /**
     * Creates a view for each container of the root item, paired with the selected item's
     * container of the same id, and subscribes to its config changes. Views without a rectangle
     * are GONE, so measure and layout skip them.
     */
    private void createContainerViews() {
        containerViews = new HashMap();
        
        Iterator i = rootConfig.getContainers().iterator();
        while (i.hasNext()) {
            Container c = (Container) i.next();
            Container selectedContainer = selectedConfig.getContainer(c.getId());
            ContainerView cv = new ContainerView(
                    activity, store, rootConfig, selectedConfig, c, selectedContainer, editable);
            cv.getConfig().addListener(new ConfigChangeForwarder(this));
            
            if (cv.getRect() != null)
            {
            	cv.setVisibility(View.VISIBLE);
            }
            else
            {
            	cv.setVisibility(View.GONE);
            }
            	
            cv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(cv);
            
            containerViews.put(c.getId(), cv);
        }
    }
    
    /**
     * EXACTLY forces the parent's size, AT_MOST caps the wanted size at it, and UNSPECIFIED keeps
     * the wanted size; for example, a wanted 800 under AT_MOST 600 gives 600.
     */
    private int resolveMeasuredSize(int measureSpec, int size) {
        int parentSize = MeasureSpec.getSize(measureSpec);
        
        switch (MeasureSpec.getMode(measureSpec)) {
        case MeasureSpec.AT_MOST:
            size = Math.min(size, parentSize);
            break;
            
        case MeasureSpec.UNSPECIFIED:
            break;
            
        case MeasureSpec.EXACTLY:
            size = parentSize;
            break;
        }
        
        return size;
    }

    /**
     * Prunes disallowed items in every container view, not only the one that changed, then
     * schedules a redraw.
     */
    void onConfigChanged(ContainerSelection selection) {
        resetConfigs();
        invalidate();
    }

    private void resetConfigs() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof ContainerView) {
                ContainerView cv = (ContainerView) v;
                cv.getConfig().removeUnallowedItems();
            }
        }
    }
    
    /**
     * Returns the first preselected container view, in child order, that has no items yet, or null
     * when none is empty. It is used to block taps on other containers and to move focus in
     * refresh.
     */
    final ContainerView getPreselectedContainerView() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof ContainerView) {
                ContainerView cv = (ContainerView) v;
                if (cv.getConfig().isPreselected() && !cv.getConfig().hasItems()) {
                    return cv;
                }
            }
        }
        
        return null;
    }
}
