package com.dalralia.android.common;

// MIME type array resource
public final class MimeTypeRes {

    /**
     * Single array resource; no other constant shares its block.
     */
    public static final int mimetypes = 2131034112;
}
