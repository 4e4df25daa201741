/*
 * Runnable that puts a fallback drawable on a request's ImageView: the loader's missing drawable
 * for FAILED_MISSING, its broken drawable for any other status, and nothing if the request has no
 * view.
 */
package com.dalralia.android.common.ui.image;

import android.widget.ImageView;

class ImageSetter implements Runnable {
	
	final ImageLoader loader;
    
    private final ImageRequest target;

	ImageSetter(ImageLoader loader, ImageRequest target) {
		this.loader = loader;
		this.target = target;
	}

	@Override
	public void run() {
        ImageView view = (ImageView) target.getTarget();
        if (view == null) {
        	return;
        }
        if (target.getStatus() == RequestStatus.FAILED_MISSING) {
            view.setImageDrawable(loader.missingDrawable);
        } else {
            view.setImageDrawable(loader.brokenDrawable);
        }
    }

}
