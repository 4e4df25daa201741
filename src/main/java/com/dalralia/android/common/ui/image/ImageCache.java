/*
 * Turns stored image bytes into display-ready bitmaps and keeps the decoded results in an
 * in-memory weak map, keyed by URI plus options. Bytes come from a response cache registered under
 * the name "bitmap", so initCache must run before any lookup. getCachedBitmap checks memory and
 * then stored bytes only, while getOrLoadBitmap also falls back to the response cache's fetch,
 * whose exceptions reach the caller. Decoding downsamples images larger than the screen, then
 * applies rotation, shadow, recolor and reflection in that order.
 */
package com.dalralia.android.common.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import com.dalralia.android.common.util.FileCache;
import com.dalralia.android.common.util.ResponseCache;

import java.util.WeakHashMap;

public class ImageCache {
    private DisplayMetrics displayMetrics;

    /**
     * Keys are held weakly, so an entry lasts only while its CacheKey is still reachable. The map
     * is shared by the UI thread and the worker threads, so every access locks on it.
     */
    private WeakHashMap cache;

    /**
     * Creates the named response cache under the app cache directory and registers it. Both decode
     * paths fetch it by name and cast it, so this must run first.
     */
    public static void initCache(final Context appContext) {

        final ResponseCache bitmapCache = new ResponseCache("bitmap", appContext.getCacheDir(),
                5 * 1024 * 1024, 7 * 24 * 60 * 60 * 1000, appContext, 512 * 1024);
        FileCache.register(bitmapCache);
    }

    public ImageCache(final DisplayMetrics displayMetrics) {
        cache = new WeakHashMap();

        this.displayMetrics = displayMetrics;
    }

    /**
     * Used by worker threads. Only a miss in both memory and stored bytes reaches the fetch path,
     * which may throw.
     */
    public Bitmap getOrLoadBitmap(final String uri, final ImageOptions op) throws Exception {
        Bitmap bitmap = getCachedBitmap(uri, op);

        if (bitmap == null) {
            bitmap = decodeFromCacheFile(uri, op);

            synchronized (cache) {
                cache.put(new CacheKey(uri, op), bitmap);
            }
        }

        return bitmap;
    }

    /**
     * Never fetches. It returns null when neither memory nor stored bytes hold the image, and
     * callers on the UI thread rely on that.
     */
    public Bitmap getCachedBitmap(final String uri, final ImageOptions op) {
        final CacheKey cacheKey = new CacheKey(uri, op);

        Bitmap bitmap;
        synchronized (cache) {
            bitmap = (Bitmap) cache.get(cacheKey);
        }

        // The decode runs outside the lock so other threads aren't blocked. Two threads can decode
        // the same image, and the later put wins.
        if (bitmap == null) {
            bitmap = loadFromDiskCache(uri, op);
            if (bitmap != null) {
                synchronized (cache) {
                    cache.put(new CacheKey(uri, op), bitmap);
                }
            }
        }

        return bitmap;
    }

    public void clear() {
        synchronized (cache) {
            cache.clear();
        }
    }

    private Bitmap decodeFromCacheFile(final String uri, final ImageOptions op) throws Exception {
        final ResponseCache bitmapCache = (ResponseCache) FileCache.getCache("bitmap");
        final byte[] cachedBytes = bitmapCache.fetch(uri);
        return decodeBitmap(cachedBytes, op);
    }

    private Bitmap loadFromDiskCache(final String uri, final ImageOptions op) {
        Bitmap bitmap = null;
        final ResponseCache bitmapCache = (ResponseCache) FileCache.getCache("bitmap");
        final byte[] cachedBytes = bitmapCache.lookup(uri);
        if (cachedBytes != null) {
            bitmap = decodeBitmap(cachedBytes, op);
        }
        return bitmap;
    }

    /**
     * The first pass sets inJustDecodeBounds, so it reads only the dimensions into boptions and
     * allocates no pixels.
     */
    private Bitmap decodeBitmap(final byte[] cachedBytes, final ImageOptions op) {
        BitmapFactory.Options boptions = new BitmapFactory.Options();
        boptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(cachedBytes, 0, cachedBytes.length, boptions);
        long screenSize = displayMetrics.widthPixels * displayMetrics.heightPixels;
        long bitmapSize = boptions.outWidth * boptions.outHeight;
        int sampleSize = 1;
        // Example: a 480x800 screen has 384000 pixels and a 1920x1600 image has 3072000. The ratio
        // is 8, sqrt gives 2.83, and the cast makes the sample size 2. Any ratio below 4 keeps
        // size 1.
        if (bitmapSize > screenSize) {
            sampleSize = (int) Math.sqrt((float) bitmapSize / screenSize);
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        Bitmap bitmap = BitmapFactory.decodeByteArray(cachedBytes, 0, cachedBytes.length, options);

        if (bitmap == null) {
            return null;
        }

        // Marking the bitmap as baseline density lets a BitmapDrawable built with the app's
        // resources scale it to the screen density.
        bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        if (op != null) {
            final int rotation = op.getRotation();

            // Any nonzero rotation turns the bitmap by the requested number of degrees.
            if (rotation != 0) {
                final Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // Rotation creates a new bitmap, so the source is recycled right after to free its
                // pixels.
                final Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = newBitmap;
            }

            if (op.isShowShadow()) {
                final BlurMaskFilter blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
                final Paint shadowPaint = new Paint();
                shadowPaint.setMaskFilter(blurFilter);

                final int[] offsetXY = new int[2];
                // With an OUTER blur the alpha mask is larger than the image. offsetXY gets the
                // mask's position relative to the original, so drawing the original at the negated
                // offset centres it inside the glow.
                final Bitmap shadowImage = bitmap.extractAlpha(shadowPaint, offsetXY);
                // The extracted mask is alpha-only, so it is copied to a mutable ARGB bitmap
                // before the original is drawn onto it.
                final Bitmap shadowImage32 = shadowImage.copy(Bitmap.Config.ARGB_8888, true);

                final Canvas c = new Canvas(shadowImage32);
                c.drawBitmap(bitmap, -offsetXY[0], -offsetXY[1], null);

                bitmap.recycle();
                bitmap = shadowImage32;
            }

            // Keeps each pixel's alpha byte and replaces its RGB with the low 24 bits of the
            // color. For example 0x80123456 with color 0xFFFF0000 becomes 0x80FF0000. Because this
            // runs after the shadow step, the glow is recolored too.
            if (op.isChangeColor()) {
                final int w = bitmap.getWidth();
                final int h = bitmap.getHeight();
                final int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                final int changedColor = op.getColor() & 0xffffff;
                for (int py = 0; py < h; py++) {
                    final int curr = py * w;
                    for (int px = 0; px < w; px++) {
                        pixels[curr + px] = (pixels[curr + px] & 0xff000000) | changedColor;
                    }
                }

                final Bitmap newBitmap = Bitmap.createBitmap(pixels, w, h, bitmap.getConfig());
                newBitmap.setDensity(bitmap.getDensity());
                bitmap.recycle();

                bitmap = newBitmap;
            }

            if (op.isShowReflection()) {
                final int gap = 5;
                final Matrix matrix = new Matrix();
                matrix.preScale(1, -1);
                // Takes the lower half, flipped vertically. For an odd height the extra row goes
                // to the reflection: a height of 101 starts at row 50 and takes 51 rows.
                final Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2,
                        bitmap.getWidth(), bitmap.getHeight() - bitmap.getHeight() / 2, matrix, false);

                // The height is the image plus the reflection plus the 5-pixel gap. For a height
                // of 100 that is 100 + 50 + 5 = 155, with the reflection drawn at y = 105.
                final Bitmap bitmapWithReflection = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                        .getHeight()
                        + reflectionImage.getHeight() + gap, Bitmap.Config.ARGB_8888);
                bitmapWithReflection.setDensity(bitmap.getDensity());
                final int bGap = bitmap.getHeight() + 0 + gap;

                final Canvas canvas = new Canvas(bitmapWithReflection);
                canvas.drawBitmap(bitmap, 0, 0, null);
                canvas.drawBitmap(reflectionImage, 0, bGap, null);
                reflectionImage.recycle();

                final Paint paint = new Paint();
                final LinearGradient shader = new LinearGradient(0, bGap, 0, bitmapWithReflection
                        .getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                // DST_IN keeps the drawn reflection but scales its alpha by the gradient, fading
                // it from 0x70 at its top to fully transparent at the bottom.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawRect(0, bGap, bitmapWithReflection.getWidth(), bitmapWithReflection
                        .getHeight(), paint);

                bitmap.recycle();
                bitmap = bitmapWithReflection;
            }

        }
        return bitmap;
    }
}
