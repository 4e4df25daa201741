/*
 * Background worker that drains the loader's request queue, processing each request with its
 * stamp, then sleeps 100 ms and polls again. requestStop takes effect between requests or after
 * the current sleep; an interrupt only ends a sleep early.
 */
package com.dalralia.android.common.ui.image;

class ImageLoaderThread extends Thread {
    
    private ImageLoader loader;
    
    private volatile boolean stopRequested;
    
    public ImageLoaderThread(ImageLoader loader) {
        this.loader = loader;
    }
    
    @Override
    public void run() {
        while (!stopRequested) {
            PendingRequest fr;
            while (!stopRequested && (fr = loader.takeNextRequest()) != null) {
                loader.processRequest(fr.target, fr.stamp);
            }
            if (stopRequested) {
                return;
            }
            try {
            	Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }
    
    public void requestStop() {
        stopRequested = true; // volatile write
    }
}
