/*
 * Posted to the UI thread to put the loader's loading drawable into an image view whose image
 * isn't ready yet.
 */
package com.dalralia.android.common.ui.image;

import android.widget.ImageView;

class ShowPlaceholderRunnable implements Runnable {

    private final ImageView view;
    final ImageLoader loader;

    ShowPlaceholderRunnable(final ImageLoader loader, final ImageView view) {
        this.loader = loader;
        this.view = view;
    }

    public void run() {
        view.setImageDrawable(loader.loadingDrawable);
    }
}
