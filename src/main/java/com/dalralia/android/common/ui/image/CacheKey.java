/*
 * Combines an image URI with optional processing options into a map key, so one image decoded with
 * different options gets separate cache entries. Null options count as a distinct value: they
 * match only another null and add nothing to the hash.
 */
package com.dalralia.android.common.ui.image;

class CacheKey {

    private String uri;
    private ImageOptions options;

    public CacheKey(final String uri, final ImageOptions options) {
        this.uri = uri;
        this.options = options;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        // The uri is dereferenced here and in equals, so every key needs a non-null uri.
        result = prime * result + uri.hashCode();
        // With null options the hash stays 31 * 17 + uri hash, that is 527 + uri hash.
        if (options != null) {
            result = prime * result + options.hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result;

        if ((obj != null) && (obj instanceof CacheKey)) {
            final CacheKey o = (CacheKey) obj;
            result = uri.equals(o.uri);

            if (result) {
                if (options != null) {
                    result = (o.options != null) && options.equals(o.options);
                } else {
                    result = o.options == null;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

}
