/*
 * Shows one container of a build configuration as a frame. The constructor wraps the container in
 * a ContainerSelection and registers a ContainerViewRefresher, so every change made through that
 * selection calls refresh(). Placement comes from a spec rect property chosen by screen size.
 * refresh() clears the children, shows a product layout for the container's first item when there
 * is a rect and items, then adds a quantity badge. updateConfig swaps the configuration and
 * redraws.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.graphics.Rect;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.config.Container;
import com.dalralia.android.common.config.Item;
import com.dalralia.android.common.config.Spec;
import com.dalralia.android.common.ui.image.ImageLoader;

/**
 * Provides the selection makeup for a build-config.
 *
 */
public class ContainerView extends FrameLayout {
	private AdlActivity activity;
	private BuildConfig config;
	private ContainerSelection containerConfig;
	private Rect rect;

	/**
	 * Constructor
	 */
	public ContainerView(AdlActivity activity, BuildConfig config, Item specItem, Item configItem, Container specContainer, Container configContainer, boolean clickable) {
		super(activity);
		this.activity = activity;
		this.config = config;
		this.containerConfig = new ContainerSelection(config, specItem, configItem, specContainer, configContainer);

		// Automatically refresh when the container selection changes
		containerConfig.addListener(new ContainerViewRefresher(this));

		// Large screens (per ImageLoader.isLargeScreen) read "ipadxywh", others "iphonexywh";
		// parseRect may yield null, which the check below handles.
		this.rect = ConfigHelper.parseRect(containerConfig.getSpecContainer().getProperty(
				ImageLoader.isLargeScreen(activity) ? "ipadxywh" : "iphonexywh"));

		if (rect != null && rect.width() > 0 && rect.height() > 0) {
			// A property may tell us to rotate the whole layout
			String rotateLayout = config.getTopItem().getProperty("rotate-layout");
			if (rotateLayout != null && !rotateLayout.equals("")) {
				// NOTE:  swap width and height
				int oldWidth = rect.width();
				rect.right = rect.left + rect.height();
				rect.bottom = rect.top + oldWidth;
			}
		} else {
			// A container without a rect is not selectable
			clickable = false;
		}

		// Make selectable
		if (clickable) {
			// Focusability records the clickable decision; isSelectable reads it back through
			// isFocusable().
			setFocusable(true);
			setFocusableInTouchMode(true);
			setClickable(true);
			
			setForeground(getResources().getDrawable(DrawableIds.build_config_container_foreground));
		}

		refresh();
	}

	public Rect getRect() {
		return rect;
	}

	public ContainerSelection getConfig() {
		return containerConfig;
	}

	public boolean isSelectable() {
		// Selectable unless it is a power selection
		return isFocusable() && !containerConfig.isPowerSelection();
	}

	public void updateConfig(Spec config) {
		containerConfig.updateConfig(config);
		refresh();
	}

	//---------------------------------------------------------------------------
	// Implementation

	final void refresh() {
		// Clears the previous layout and badge so repeated refreshes don't stack children.
		removeAllViews();

		// If there are items, show first item
		if (rect != null && containerConfig.hasItems()) {
			Container parentConfigContainer = containerConfig.getContainer();
			// hasItems() guarantees a non-empty list; only the first item is drawn.
			Item parentConfigItem = (Item)parentConfigContainer.getItems().get(0);
			Item parentSpecItem = config.getSharedSpec().getItem(parentConfigItem.getId());

			// Build product layout
			ProductConfigLayout layout = new ProductConfigLayout(activity, config, parentSpecItem, parentConfigItem, rect, false, false, false, true);

			// Add layout to merchandise panel
			layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			addView(layout);
		}

		// Added last so it draws above the layout; it appears even without a rect.
		addBadge();

		invalidate();
	}

	private void addBadge() {
		TextView badge = new TextView(getContext());
		badge.setBackgroundResource(DrawableIds.badge_background);
		// Shows total quantity, e.g. "0" for an empty container.
		badge.setText("" + containerConfig.getContainer().getTotalItemQuantity());
		badge.setTextColor(0xffffffff);
		badge.setTextSize(10.0f);
		badge.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		addView(badge);
	}
}
