/*
 * One cell of an IconGridLayout, either a blank placeholder View or an inflated icon-and-label
 * view. bind reads the layout's display settings (shadow, icon color, padding, labels, text color)
 * and remembers the last icon URL so that repeated binds don't reload the same image. Remote icons
 * are loaded through the dialog manager of whichever of three activity types hosts the layout.
 */
package com.dalralia.android.common.ui.view;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.activity.AdlListActivity;
import com.dalralia.android.common.adl.ui.activity.AdlTabActivity;
import com.dalralia.android.common.ui.image.ImageOptions;

class IconGridItem {
    
    private View itemView;
    
    final IconGridLayout layout;
    
    private String currentIcon;
    
    public IconGridItem(IconGridLayout layout) {
        this.layout = layout;
        this.itemView = new View(layout.getContext());
    }

    public IconGridItem(IconGridLayout layout, String iconUrl, int iconId, String title, View.OnClickListener listener) {
        this.layout = layout;
        this.itemView = LayoutInflater.from(layout.getContext()).inflate(LayoutIds.grid_icon, layout, false);
        this.bind(iconUrl, iconId, title);
        // Only items with a listener become focusable and clickable and get the selector
        // background, so display-only cells show no touch feedback.
        if (listener != null) {
            this.itemView.setFocusable(true);
            this.itemView.setClickable(true);
            this.itemView.setBackgroundResource(DrawableIds.grid_selector_background);
            this.itemView.setOnClickListener(listener);
        }
    }

    public View getView() {
        return this.itemView;
    }

    public ImageView getIconView() {
        // On the blank placeholder, a plain View with no id, this lookup finds nothing and returns
        // null, which IconGridLayout.onMeasure checks for.
        return (ImageView) this.itemView.findViewById(ViewIds.gridIconImage);
    }
    
    public void bind(String iconUrl, int iconId, String title) {
        ImageView imageView = this.getIconView();
        if (iconId == 0 && iconUrl == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // The resource icon acts as a placeholder: it is shown when there is no URL or the URL
            // differs from the one already bound, but a rebind with the same URL keeps the loaded
            // image.
            if (iconId != 0 && (iconUrl == null || !iconUrl.equals(this.currentIcon))) {
                imageView.setImageResource(iconId);
            }
            if (iconUrl != null) {
                // Loads only on a URL change, for example bind("a") loads, a second bind("a") does
                // nothing and bind("b") loads again; a host that is none of the three activity
                // types gets no load.
                if (this.currentIcon == null || !this.currentIcon.equals(iconUrl)) {
                	ImageOptions options = new ImageOptions();
                	options.setShowShadow(this.layout.showShadow);
                	options.setChangeColor(this.layout.changeIconColor);
                	options.setColor(this.layout.iconColor);
                	if (this.layout.getContext() instanceof AdlActivity) {
                		((AdlActivity) this.layout.getContext()).getDialogManager().loadImage(imageView, iconUrl, options);
                	} else if (this.layout.getContext() instanceof AdlListActivity) {
                		((AdlListActivity) this.layout.getContext()).getDialogManager().loadImage(imageView, iconUrl, options);
                	} else if (this.layout.getContext() instanceof AdlTabActivity) {
                		((AdlTabActivity) this.layout.getContext()).getDialogManager().loadImage(imageView, iconUrl, options);
                	}
                }
            }
            this.currentIcon = iconUrl;
            // The layout's default iconPadding of -1 leaves the padding untouched.
            if (this.layout.iconPadding >= 0) {
            	imageView.setPadding(this.layout.iconPadding, this.layout.iconPadding, this.layout.iconPadding, this.layout.iconPadding);
            }
        }
        TextView textView = (TextView) this.itemView.findViewById(ViewIds.gridIconLabel);
        if (this.layout.showLabels) {
            textView.setVisibility(View.VISIBLE);
        	textView.setText(title);
        	if (this.layout.showShadow) {
        		textView.setShadowLayer(1f, 1f, 1f, Color.BLACK);
	        }
        } else {
            textView.setVisibility(View.GONE);
        }
        // Text color is applied only when it differs from the layout's constructor default, so an
        // unset color keeps the inflated style.
        if (this.layout.textColor != 0xdeadbeef) {
            textView.setTextColor(this.layout.textColor);
        }
    }
    
}
