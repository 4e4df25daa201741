package com.dalralia.android.common.ui.image;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

/**
 * Applies a finished drawable on the UI thread, re-reading the weak target since it may be gone by
 * then. It rechecks the stamp, so a request re-pended after posting keeps waiting for its newer
 * image.
 */
class DeliverDrawableRunnable implements Runnable {

    private final ImageRequest request;
    private final Drawable drawable;
    private final long stamp;
    final ImageLoader loader;

    DeliverDrawableRunnable(final ImageLoader loader, final ImageRequest request, final Drawable drawable, final long stamp) {
        this.loader = loader;
        this.request = request;
        this.drawable = drawable;
        this.stamp = stamp;
    }

    public void run() {
        final Object target = request.getTarget();
        if (target != null && request.isCurrent(stamp)) {
            switch (request.getOperation()) {
            case LOAD_IMAGE:
                ((ImageView) target).setImageDrawable(drawable);
                break;
            case LOAD_BACKGROUND:
                ((View) target).setBackgroundDrawable(drawable);
                break;
            case LOAD_TAB_IMAGE:
                ((ImageView) target).setImageDrawable(drawable);
                break;
            case LOAD_MENU_IMAGE:
                ((MenuItem) target).setIcon(drawable);
                break;
            default:
                throw new IllegalStateException("Unknown image load operation: " + request.getOperation());
            }

            // LOADED is set only when the drawable actually reached a live target that still wants it.
            request.setStatus(RequestStatus.LOADED);
        }
    }
}
