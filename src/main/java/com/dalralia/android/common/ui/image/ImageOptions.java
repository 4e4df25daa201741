/*
 * Mutable set of processing options that ImageCache applies after decoding. equals and hashCode
 * cover all five fields, because the options are part of CacheKey and of
 * ImageRequest.matchesRequest. Changing an instance after it went into a cache key changes its
 * hash, so that entry can no longer be found through it.
 */
package com.dalralia.android.common.ui.image;

public class ImageOptions {

    /**
     * The number of degrees passed to Matrix.postRotate. Zero means no rotation.
     */
    private int rotation;
    private boolean showShadow;
    private boolean changeColor;
    /**
     * Only the low 24 bits are used, and only when changeColor is set. It is still compared in
     * equals, so options differing only in an unused color count as different keys.
     */
    private int color;
    private boolean showReflection;

    public int getRotation() {
        return rotation;
    }

    public void setRotation(final int rotation) {
        this.rotation = rotation;
    }

    public boolean isShowShadow() {
        return showShadow;
    }

    public void setShowShadow(final boolean showShadow) {
        this.showShadow = showShadow;
    }

    public boolean isChangeColor() {
        return changeColor;
    }

    public void setChangeColor(final boolean changeColor) {
        this.changeColor = changeColor;
    }

    public int getColor() {
        return color;
    }

    public void setColor(final int color) {
        this.color = color;
    }

    public boolean isShowReflection() {
        return showReflection;
    }

    public void setShowReflection(final boolean showReflection) {
        this.showReflection = showReflection;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        result = prime * result + rotation;
        result = prime * result + (showShadow ? 1 : 0);
        result = prime * result + (changeColor ? 1 : 0);
        result = prime * result + color;
        result = prime * result + (showReflection ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result;

        if ((obj != null) && (obj instanceof ImageOptions)) {
            final ImageOptions o = (ImageOptions) obj;
            result = (rotation == o.rotation) && (showShadow == o.showShadow)
            && (changeColor == o.changeColor) && (color == o.color)
            && (showReflection == o.showReflection);
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("{rotate:").append(rotation);
        builder.append(", showShadow:").append(showShadow ? "1" : "0");
        builder.append(", changeColor:").append(changeColor ? "1" : "0");
        builder.append(", color:").append(color);
        builder.append(", showReflection:").append(showReflection ? "1" : "0");
        builder.append("}");
        return builder.toString();
    }

}
