/*
 * Keeps one request per operation and target and fills image views, backgrounds and tab images
 * from ImageCache. enqueueRequest records or updates a request, marks it pending, and delivers at
 * once when memory or stored bytes already hold the bitmap. Otherwise two worker threads pull
 * pending requests through takeNextRequest and load them in processRequest. Every switch to
 * PENDING bumps the request's stamp, and a result is applied only if its stamp is still current,
 * so results for replaced or reset requests are dropped. pause blanks loaded views and resets them
 * to pending, so that resume reloads them.
 */
package com.dalralia.android.common.ui.image;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.util.HttpStatusException;

import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ImageLoader {

    private static final String TAG = ImageLoader.class.getName();

    private Activity activity;
    /**
     * Package-visible so runnables in this package can read them; ShowPlaceholderRunnable uses
     * loadingDrawable.
     */
    Drawable loadingDrawable;
    Drawable missingDrawable;
    Drawable brokenDrawable;

    /**
     * Guarded by its own monitor. Entries hold their targets weakly and are pruned once a target
     * is gone.
     */
    private final List requests;
    /**
     * Guarded by its own monitor. It holds only the workers started since the last
     * terminateWorkers.
     */
    private final List workers;

    private ImageCache imageCache;

    public ImageLoader(final Activity activity) {
        this.activity = activity;

        final Resources resources = this.activity.getResources();
        loadingDrawable = resources.getDrawable(DrawableIds.image_loading);
        missingDrawable = resources.getDrawable(DrawableIds.image_missing);
        brokenDrawable = resources.getDrawable(DrawableIds.image_broken);

        requests = new LinkedList();

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        // The display size is read once here, so ImageCache downsamples against the size at
        // construction.
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        imageCache = new ImageCache(displayMetrics);

        workers = new LinkedList();
    }

    public void resume() {
        // Placeholders go in before the workers start, so pending image views show the loading
        // drawable while they wait.
        showPlaceholders();
        startWorkers();
    }

    public void pause() {
        // Workers stop first so no new load starts while views are reset. resetViews then moves
        // requests back to PENDING, which bumps their stamps, so deliveries already posted are
        // dropped.
        stopWorkers();
        resetViews();
        imageCache.clear();
    }

    public void stopWorkers() {
        terminateWorkers();
    }

    public void startWorkers() {
        spawnWorkers();
    }

    public void destroy() {
        pause();
        synchronized (requests) {
            requests.clear();
        }
    }

    public void loadImage(final ImageView imageView, final String uri) {
        loadImage(imageView, uri, null);
    }

    public void loadImage(final ImageView imageView, final String uri, final ImageOptions op) {
        enqueueRequest(LoadOperation.LOAD_IMAGE, imageView, uri, op);
    }

    /**
     * Clearing the target also makes any in-flight result fail isCurrent, so a cancelled view is
     * never filled later.
     */
    public void cancelImageLoad(final ImageView imageView) {
        cancelRequests(LoadOperation.LOAD_IMAGE, imageView);
    }

    public void loadBackground(final View view, final String uri) {
        loadBackground(view, uri, null);
    }

    public void loadBackground(final View view, final String uri, final ImageOptions op) {
        enqueueRequest(LoadOperation.LOAD_BACKGROUND, view, uri, op);
    }

    public void loadTabImage(final View view, final String uri) {
        loadTabImage(view, uri, null);
    }

    public void loadTabImage(final View view, final String uri, final ImageOptions op) {
        enqueueRequest(LoadOperation.LOAD_TAB_IMAGE, view, uri, op);
    }

    /**
     * Masking out the size bits and comparing with >= counts both large and extra-large layouts.
     */
    public static boolean isLargeScreen(final Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void enqueueRequest(final LoadOperation operation, final Object target,
            final String uri, final ImageOptions op) {
        ImageRequest request = null;
        Bitmap bitmap = null;
        long stamp = 0;

        synchronized (requests) {
            // Look for an existing, matching request.
            for (final Iterator iterator = requests.iterator(); iterator.hasNext();) {
                final ImageRequest current = (ImageRequest) iterator.next();
                // Requests are reused per operation and target, so each view holds at most one
                // entry in the list.
                if (!current.matchesTarget(operation, target)) {
                    continue;
                }

                // check for a matching request for the same view.
                if (current.matchesRequest(uri, op)) {
                    // don't reenque the exact same request.
                    return;
                }

                request = current;
                break;
            }

            if (request == null) {
                request = new ImageRequest(operation, target);
                requests.add(request);
            }
            request.setRequest(uri, op);
            // Moving to PENDING bumps the stamp. Example: a new request goes from 0 to 1, and a
            // worker holding stamp 1 is made stale when a new URI bumps it to 2.
            request.setStatus(RequestStatus.PENDING);

            // try to load bitmap from cache.
            bitmap = loadBitmap(uri, op);

            if (bitmap != null) {
                // LOADING keeps takeNextRequest from handing this request to a worker. The stamp
                // is read under the lock so it matches this exact request.
                request.setStatus(RequestStatus.LOADING);
                stamp = request.getPendingTimestamp();
            }
        }

        // Delivery and the placeholder post happen outside the lock. Only LOAD_IMAGE targets get a
        // placeholder.
        if (bitmap != null) {
            // bitmap was loaded successfully.
            deliverBitmap(request, bitmap, stamp);
        } else if (operation == LoadOperation.LOAD_IMAGE) {
            // bitmap is not loaded yet. show placeholder.
            final ImageView iv = (ImageView) target;
            activity.runOnUiThread(new ShowPlaceholderRunnable(this, iv));
        }
    }

    private void cancelRequests(final LoadOperation operation, final Object target) {
        synchronized (requests) {
            for (final ListIterator iterator = requests.listIterator(); iterator.hasNext();) {
                final ImageRequest current = (ImageRequest) iterator.next();
                if (current.matchesTarget(operation, target)) {
                    current.clearTarget();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * A null URI gives null. On large screens the "iPad" variant is tried first, then the plain
     * URI.
     */
    private Bitmap loadBitmap(final String uri, final ImageOptions op) {
        Bitmap bitmap = null;

        if (uri != null) {
            if (isLargeScreen(activity)) {
                bitmap = imageCache.getCachedBitmap(toIpadUri(uri), op);
            }

            if (bitmap == null) {
                bitmap = imageCache.getCachedBitmap(uri, op);
            }
        }

        return bitmap;
    }

    private void deliverBitmap(final ImageRequest request, final Bitmap bitmap, final long stamp) {
        // Checked before building the drawable to skip useless work. DeliverDrawableRunnable
        // checks again on the UI thread.
        if (request.isCurrent(stamp)) {
            final Drawable drawable = createDrawable(request.getOperation(), bitmap);
            activity.runOnUiThread(new DeliverDrawableRunnable(this, request, drawable, stamp));
        }
    }

    private void updateStatus(final ImageRequest request, final long stamp,
            final RequestStatus status) {
        // A stale stamp leaves the status alone, so a failure for a replaced request can't
        // overwrite the newer one.
        if (request.isCurrent(stamp)) {
            request.setStatus(status);

            if (request.getOperation() == LoadOperation.LOAD_IMAGE) {
                activity.runOnUiThread(new ImageSetter(this, request));
            }
        }
    }

    /**
     * Hands out the first PENDING request in list order, or null when there is none. Marking it
     * LOADING under the lock keeps the other worker from taking it too.
     */
    final PendingRequest takeNextRequest() {
        synchronized (requests) {
            removeStaleRequests();

            for (final Iterator requestIterator = requests.iterator(); requestIterator.hasNext();) {
                final ImageRequest current = (ImageRequest) requestIterator.next();
                if (current.getStatus() == RequestStatus.PENDING) {
                    current.setStatus(RequestStatus.LOADING);
                    final PendingRequest o = new PendingRequest();
                    o.target = current;
                    o.stamp = current.getPendingTimestamp();
                    return o;
                }
            }
        }
        return null;
    }

    private Drawable createDrawable(final LoadOperation operation, final Bitmap bitmap) {
        final Resources resources = activity.getResources();
        Drawable drawable = null;

        switch (operation) {
        case LOAD_IMAGE:
            drawable = new BitmapDrawable(resources, bitmap);
            break;
        case LOAD_BACKGROUND:
            drawable = new BitmapDrawable(resources, bitmap);
            break;
        case LOAD_TAB_IMAGE:
            final StateListDrawable sld = new StateListDrawable();
            drawable = sld;

            // Tab images become silhouettes that keep the source alpha: white when selected and
            // grey 128 otherwise.
            final Bitmap bitmapHighlightedTab = applyFadeGradient(bitmap, 255, 255);
            final Bitmap bitmapDimmedTab = applyFadeGradient(bitmap, 128, 128);

            sld.addState(new int[] { android.R.attr.state_selected }, new BitmapDrawable(resources,
                    bitmapHighlightedTab));
            sld.addState(new int[] { -android.R.attr.state_selected }, new BitmapDrawable(
                    resources, bitmapDimmedTab));
            break;
        case LOAD_MENU_IMAGE:
            final Bitmap normalBitmap = applyFadeGradient(bitmap, 140, 178);
            drawable = new BitmapDrawable(resources, normalBitmap);
            break;
        default:
            throw new IllegalStateException("Unknown image load operation: " + operation);
        }

        return drawable;
    }

    /**
     * Despite the parameter names, the values set the grey level of the RGB channels, while each
     * pixel keeps its own alpha. The grey level runs from start to end down the rows.
     */
    private Bitmap applyFadeGradient(final Bitmap inputBitmap, final int startingAlpha,
            final int endingAlpha) {

        final int w = inputBitmap.getWidth();
        final int h = inputBitmap.getHeight();
        final int pixels[] = new int[w * h];
        inputBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // iterates through rows
        for (int py = 0; py < h; py++) {
            // fading value
            final int v = ((int) (0.5 + ((endingAlpha - startingAlpha) * (py + 0.5)) / h)
                    + startingAlpha) & 0xff;
            final int bwColor = (v << 16) | (v << 8) | v;
            final int curr = py * w;
            // iterates through columns
            for (int px = 0; px < w; px++) {
                pixels[curr + px] = (pixels[curr + px] & 0xff000000) | bwColor;
            }
        }

        return Bitmap.createBitmap(pixels, w, h, inputBitmap.getConfig());
    }

    private static String toIpadUri(final String uri) {
        String result = uri;

        try {
            final URI u1 = new URI(uri);

            final StringBuilder newPath = new StringBuilder();

            int index = u1.getPath().lastIndexOf('.');
            String extendedPath;
            String ext;
            if (index >= 0) {
                extendedPath = u1.getPath().substring(0, index);
                ext = u1.getPath().substring(index);
            } else {
                extendedPath = u1.getPath();
                ext = "";
            }
            newPath.append(extendedPath).append("iPad").append(ext);

            final URI u2 = new URI(u1.getScheme(), u1.getUserInfo(), u1.getHost(), u1.getPort(),
                    newPath.toString(), u1.getQuery(), u1.getFragment());

            result = u2.toString();
        } catch (final URISyntaxException e) {
            // Not a valid URI: keep the original string.
        }

        return result;
    }

    // Loads the image of a request; called from the worker threads.
    void processRequest(final ImageRequest request, final long stamp) {
        final Object o = request.getTarget();

        // A collected target means no load at all.
        if (o != null) {
            try {
                Bitmap bitmap = null;

                if (isLargeScreen(activity)) {
                    try {

                        // load iPad graphics.
                        bitmap = imageCache.getOrLoadBitmap(toIpadUri(request.getUri()), request
                                .getOptions());
                    } catch (final HttpStatusException e) {
                        // Only a 404 falls back to the plain URI. Other HTTP errors are rethrown
                        // to the outer handler and reported as broken.
                        if (e.getStatusCode() == 404) {
                            // just load non-iPad graphics.
                            bitmap = imageCache
                            .getOrLoadBitmap(request.getUri(), request.getOptions());
                        } else {
                            throw e;
                        }
                    } catch (final FileNotFoundException e) {
                        // just load non-iPad graphics.
                        bitmap = imageCache.getOrLoadBitmap(request.getUri(), request.getOptions());
                    }
                } else {
                    bitmap = imageCache.getOrLoadBitmap(request.getUri(), request.getOptions());
                }
                // A null bitmap delivers nothing and changes no status.
                if (bitmap != null) {
                    deliverBitmap(request, bitmap, stamp);
                }
            } catch (final Exception e) {
                // A missing file or a 404 counts as missing. Any other failure, including one from
                // the fallback load, counts as broken.
                if ((e instanceof FileNotFoundException)
                        || ((e instanceof HttpStatusException) && (((HttpStatusException) e)
                                .getStatusCode() == 404))) {
                    Log.w(TAG, "Missing image " + request.getUri());
                    updateStatus(request, stamp, RequestStatus.FAILED_MISSING);
                } else {
                    Log.w(TAG, "Unable to load image " + request.getUri(), e);
                    updateStatus(request, stamp, RequestStatus.FAILED_BROKEN);
                }
            }
        }
    }

    private void showPlaceholders() {
        synchronized (requests) {
            removeStaleRequests();
            for (final Iterator iterator = requests.iterator(); iterator.hasNext();) {
                final ImageRequest current = (ImageRequest) iterator.next();
                if ((current.getOperation() == LoadOperation.LOAD_IMAGE)
                        && (current.getStatus() == RequestStatus.PENDING)) {
                    final ImageView iv = (ImageView) current.getTarget();

                    if (iv != null) {
                        // Only an empty view gets the placeholder, so an image view that still
                        // shows something keeps it.
                        if (iv.getDrawable() == null) {
                            iv.setImageDrawable(loadingDrawable);
                        }
                    }
                }
            }
        }
    }

    private void resetViews() {
        synchronized (requests) {
            removeStaleRequests();

            for (final Iterator iterator = requests.iterator(); iterator.hasNext();) {
                final ImageRequest current = (ImageRequest) iterator.next();
                if ((current.getStatus() == RequestStatus.LOADING)
                        || (current.getStatus() == RequestStatus.LOADED)) {
                    // Reset to PENDING first, so the stamp bump invalidates any result still in
                    // flight before the view is blanked.
                    current.setStatus(RequestStatus.PENDING);
                    final Object target = current.getTarget();
                    Drawable drawable = null;

                    if (target != null) {
                        switch (current.getOperation()) {
                        case LOAD_IMAGE:
                            drawable = ((ImageView) target).getDrawable();
                            ((ImageView) target).setImageDrawable(null);
                            break;
                        case LOAD_BACKGROUND:
                            drawable = ((View) target).getBackground();
                            ((View) target).setBackgroundDrawable(null);
                            break;
                        case LOAD_TAB_IMAGE:
                            drawable = ((ImageView) target).getDrawable();
                            ((ImageView) target).setImageDrawable(null);
                            break;
                        default:
                            throw new IllegalStateException("Unknown image load operation: "
                                    + current.getOperation());
                        }

                        if (drawable != null) {
                            // Detaching the callback unlinks the old drawable from the view it was
                            // cleared from.
                            drawable.setCallback(null);
                        }
                    }
                }
            }
        }
    }

    public void spawnWorkers() {
        synchronized (workers) {
            // Tops the pool up to two, so calling this again while two are registered starts
            // nothing.
            while (workers.size() < 2) {
                final ImageLoaderThread worker = new ImageLoaderThread(this);
                workers.add(worker);
                worker.start();
            }
        }
    }

    public void terminateWorkers() {
        synchronized (workers) {
            for (final Iterator iterator = workers.iterator(); iterator.hasNext();) {
                final ImageLoaderThread loader = (ImageLoaderThread) iterator.next();
                // Stopping is only requested. The list is cleared at once without waiting, so a
                // later spawnWorkers starts fresh threads.
                loader.requestStop();
            }
            workers.clear();
        }
    }

    private void removeStaleRequests() {
        // Callers already hold this lock, and Java monitors are reentrant, so the nested lock
        // doesn't block.
        synchronized (requests) {
            for (final ListIterator iterator = requests.listIterator(); iterator.hasNext();) {
                final ImageRequest current = (ImageRequest) iterator.next();
                if (current.getTarget() == null) {
                    iterator.remove();
                }
            }
        }
    }

}
